package com.evdalio.hgzero.notification.domain;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.Comment;

/**
 * 알림 수신자 엔티티
 * - 개별 수신자별 발송 상태 추적
 * - 재시도 처리 및 에러 관리
 */
@Entity
@Table(name = "notification_recipients", indexes = {
        @Index(name = "idx_recipient_notification", columnList = "notification_id"),
        @Index(name = "idx_recipient_email", columnList = "recipient_email"),
        @Index(name = "idx_recipient_status", columnList = "status")
})
@Comment("알림 수신자 정보")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class NotificationRecipient {

    /**
     * 수신자 고유 ID
     */
    @Id
    @Column(name = "recipient_id", length = 36, nullable = false)
    @Comment("수신자 고유 ID")
    private String recipientId;

    /**
     * 알림 (Foreign Key)
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "notification_id", nullable = false)
    @Comment("알림 ID")
    private Notification notification;

    /**
     * 수신자 사용자 ID
     */
    @Column(name = "recipient_user_id", nullable = false, length = 100)
    @Comment("수신자 사용자 ID")
    private String recipientUserId;

    /**
     * 수신자 이름
     */
    @Column(name = "recipient_name", nullable = false, length = 200)
    @Comment("수신자 이름")
    private String recipientName;

    /**
     * 수신자 이메일
     */
    @Column(name = "recipient_email", nullable = false, length = 320)
    @Comment("수신자 이메일")
    private String recipientEmail;

    /**
     * 발송 상태
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false, length = 20)
    @Comment("발송 상태")
    private RecipientStatus status;

    /**
     * 재시도 횟수
     */
    @Column(name = "retry_count", nullable = false)
    @Comment("재시도 횟수")
    @Builder.Default
    private Integer retryCount = 0;

    /**
     * 발송 완료 일시
     */
    @Column(name = "sent_at")
    @Comment("발송 일시")
    private LocalDateTime sentAt;

    /**
     * 발송 실패 사유
     */
    @Column(name = "error_message", length = 1000)
    @Comment("실패 사유")
    private String errorMessage;

    /**
     * 다음 재시도 예정 시간
     */
    @Column(name = "next_retry_at")
    @Comment("다음 재시도 일시")
    private LocalDateTime nextRetryAt;

    /**
     * 생성 일시
     */
    @Column(name = "created_at", nullable = false, updatable = false)
    @Comment("생성 일시")
    private LocalDateTime createdAt;

    /**
     * 수정 일시
     */
    @Column(name = "updated_at")
    @Comment("수정 일시")
    private LocalDateTime updatedAt;

    /**
     * 생성 시 기본값 설정
     */
    @PrePersist
    protected void onCreate() {
        // Keeps a caller-supplied ID; only a missing one gets a random UUID.
        if (recipientId == null) {
            recipientId = UUID.randomUUID().toString();
        }
        if (createdAt == null) {
            createdAt = LocalDateTime.now();
        }
        if (status == null) {
            status = RecipientStatus.PENDING;
        }
        // The all-args constructor can pass null here, and the column is non-null.
        if (retryCount == null) {
            retryCount = 0;
        }
    }

    /**
     * 수정 일시 갱신
     */
    @PreUpdate
    protected void onUpdate() {
        // Runs only when a changed row is flushed, not on insert, so updatedAt stays null until
        // the first update.
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * 발송 성공 처리
     */
    public void markAsSent() {
        // Clears the error and retry time so a sent row never looks due for retry.
        this.status = RecipientStatus.SENT;
        this.sentAt = LocalDateTime.now();
        this.errorMessage = null;
        this.nextRetryAt = null;
    }

    /**
     * 발송 실패 처리
     * @param errorMessage 에러 메시지
     */
    public void markAsFailed(String errorMessage) {
        // Counts toward retries too. nextRetryAt is left as it was, but canRetry is false while
        // the status is FAILED.
        this.status = RecipientStatus.FAILED;
        this.errorMessage = errorMessage;
        incrementRetryCount();
    }

    /**
     * 재시도 예약
     * @param nextRetryAt 다음 재시도 시간
     */
    public void markForRetry(LocalDateTime nextRetryAt) {
        // Both this and markAsFailed add one, so retryCount is the number of failed attempts. For
        // example, two retries and then a failure give 3.
        this.status = RecipientStatus.RETRY;
        this.nextRetryAt = nextRetryAt;
        incrementRetryCount();
    }

    /**
     * 재시도 카운트 증가
     */
    private void incrementRetryCount() {
        this.retryCount++;
    }

    /**
     * 최대 재시도 초과 여부 확인
     * @param maxRetries 최대 재시도 횟수
     * @return 초과 여부
     */
    public boolean exceedsMaxRetries(int maxRetries) {
        // Uses >=, so with maxRetries 3 a count of 3 already exceeds. With maxRetries 0 this is
        // always true.
        return this.retryCount >= maxRetries;
    }

    /**
     * 재시도 가능 여부 확인
     * @return 재시도 가능 여부
     */
    public boolean canRetry() {
        // Requires the time to be strictly after nextRetryAt. A null nextRetryAt never qualifies.
        return this.status == RecipientStatus.RETRY &&
               this.nextRetryAt != null &&
               LocalDateTime.now().isAfter(this.nextRetryAt);
    }

    /**
     * 수신자 상태
     */
    public enum RecipientStatus {
        /**
         * Stored by name in a 20-character column.
         */
        PENDING, SENT, FAILED, RETRY
    }
}
