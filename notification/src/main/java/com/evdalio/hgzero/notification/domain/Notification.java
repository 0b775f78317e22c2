package com.evdalio.hgzero.notification.domain;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.OneToMany;
import jakarta.persistence.PrePersist;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.Comment;

/**
 * 알림 엔티티
 * - 회의나 Todo 관련 알림 정보 관리
 * - 이벤트 ID로 중복 방지
 */
@Entity
@Table(name = "notifications", indexes = {
        @Index(name = "idx_notification_reference", columnList = "reference_id, reference_type"),
        @Index(name = "idx_notification_created_at", columnList = "created_at")
})
@Comment("알림 정보")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Notification {

    /**
     * 알림 고유 ID
     */
    @Id
    @Column(name = "notification_id", length = 36, nullable = false)
    @Comment("알림 고유 ID")
    private String notificationId;

    /**
     * 이벤트 ID
     * - Idempotency Key로 중복 이벤트 방지
     */
    @Column(name = "event_id", nullable = false, unique = true, length = 100)
    @Comment("이벤트 고유 ID (Idempotency)")
    private String eventId;

    /**
     * 참조 대상 ID
     * - 회의 ID 또는 Todo ID
     */
    @Column(name = "reference_id", nullable = false, length = 36)
    @Comment("참조 대상 ID (회의 또는 Todo)")
    private String referenceId;

    /**
     * 참조 대상 유형
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "reference_type", nullable = false, length = 20)
    @Comment("참조 유형")
    private ReferenceType referenceType;

    /**
     * 알림 유형
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "notification_type", nullable = false, length = 30)
    @Comment("알림 유형")
    private NotificationType notificationType;

    /**
     * 알림 제목
     */
    @Column(name = "title", nullable = false, length = 500)
    @Comment("알림 제목")
    private String title;

    /**
     * 알림 내용
     */
    @Column(name = "message", columnDefinition = "TEXT")
    @Comment("알림 내용")
    private String message;

    /**
     * 알림 상태
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false, length = 20)
    @Comment("알림 상태")
    private NotificationStatus status;

    /**
     * 발송 채널
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "channel", nullable = false, length = 20)
    @Comment("발송 채널")
    private NotificationChannel channel;

    /**
     * 발송 완료 건수
     */
    @Column(name = "sent_count", nullable = false)
    @Comment("발송 완료 건수")
    @Builder.Default
    private Integer sentCount = 0;

    /**
     * 발송 실패 건수
     */
    @Column(name = "failed_count", nullable = false)
    @Comment("발송 실패 건수")
    @Builder.Default
    private Integer failedCount = 0;

    /**
     * 생성 일시
     */
    @Column(name = "created_at", nullable = false, updatable = false)
    @Comment("생성 일시")
    private LocalDateTime createdAt;

    /**
     * 발송 완료 일시
     */
    @Column(name = "sent_at")
    @Comment("발송 완료 일시")
    private LocalDateTime sentAt;

    /**
     * 수신자 목록
     */
    @OneToMany(mappedBy = "notification", cascade = CascadeType.ALL, orphanRemoval = true)
    @Builder.Default
    private List<NotificationRecipient> recipients = new ArrayList<>();

    /**
     * 생성 일시 설정
     */
    @PrePersist
    protected void onCreate() {
        // Keeps any ID the caller set through the builder or constructor; only a missing ID gets a
        // random UUID.
        if (notificationId == null) {
            notificationId = UUID.randomUUID().toString();
        }
        // created_at is not updatable, so the value set at first insert is the one that stays.
        if (createdAt == null) {
            createdAt = LocalDateTime.now();
        }
        // The builder leaves status null unless it is set, and the column is non-null. Without
        // this default the insert fails.
        if (status == null) {
            status = NotificationStatus.PENDING;
        }
    }

    /**
     * 수신자 추가
     * @param recipient 수신자
     */
    public void addRecipient(NotificationRecipient recipient) {
        // recipients is the mappedBy side. The recipient's back-reference is what fills
        // notification_id, which is non-null, so both sides must be set.
        this.recipients.add(recipient);
        recipient.setNotification(this);
    }

    /**
     * 수신자 제거
     * @param recipient 수신자
     */
    public void removeRecipient(NotificationRecipient recipient) {
        // With orphanRemoval, a recipient taken out of this list is deleted on the next flush, not
        // just detached.
        this.recipients.remove(recipient);
        recipient.setNotification(null);
    }

    /**
     * 상태 업데이트
     * @param status 새로운 상태
     */
    public void updateStatus(NotificationStatus status) {
        this.status = status;
        // Only SENT and PARTIAL stamp sentAt, and a repeat call overwrites it. Other statuses keep
        // whatever sentAt was there before.
        if (status == NotificationStatus.SENT || status == NotificationStatus.PARTIAL) {
            this.sentAt = LocalDateTime.now();
        }
    }

    /**
     * 발송 카운트 증가
     */
    public void incrementSentCount() {
        // The counters only grow; nothing in this class lowers or resets them.
        this.sentCount++;
    }

    /**
     * 실패 카운트 증가
     */
    public void incrementFailedCount() {
        this.failedCount++;
    }

    /**
     * 알림 유형
     */
    public enum NotificationType {
        /**
         * Stored by name, so renaming a constant orphans existing rows. Names must fit in 30
         * characters.
         */
        INVITATION,          // 회의 초대
        TODO_ASSIGNED,       // Todo 할당
        TODO_REMINDER,       // Todo 리마인더
        MEETING_REMINDER,    // 회의 리마인더
        MINUTES_UPDATED,     // 회의록 수정
        TODO_COMPLETED       // Todo 완료
    }

    /**
     * 참조 대상 유형
     */
    public enum ReferenceType {
        MEETING, TODO
    }

    /**
     * 알림 상태
     */
    public enum NotificationStatus {
        /**
         * Stored by name in a 20-character column.
         */
        PENDING, PROCESSING, SENT, FAILED, PARTIAL
    }

    /**
     * 발송 채널
     */
    public enum NotificationChannel {
        EMAIL, SMS, PUSH
    }
}
