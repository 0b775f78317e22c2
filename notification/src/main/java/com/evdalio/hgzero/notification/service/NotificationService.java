package com.evdalio.hgzero.notification.service;

import com.evdalio.hgzero.notification.domain.Notification;
import com.evdalio.hgzero.notification.domain.Notification.NotificationChannel;
import com.evdalio.hgzero.notification.domain.Notification.NotificationStatus;
import com.evdalio.hgzero.notification.domain.Notification.NotificationType;
import com.evdalio.hgzero.notification.domain.Notification.ReferenceType;
import com.evdalio.hgzero.notification.domain.NotificationRecipient;
import com.evdalio.hgzero.notification.domain.NotificationRecipient.RecipientStatus;
import com.evdalio.hgzero.notification.domain.NotificationSetting;
import com.evdalio.hgzero.notification.event.event.MeetingCreatedEvent;
import com.evdalio.hgzero.notification.event.event.TodoAssignedEvent;
import com.evdalio.hgzero.notification.repository.NotificationRecipientRepository;
import com.evdalio.hgzero.notification.repository.NotificationRepository;
import com.evdalio.hgzero.notification.repository.NotificationSettingRepository;

import jakarta.mail.MessagingException;

import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.mail.MailException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 알림 서비스
 * 회의 초대 및 Todo 할당 알림 처리
 */
@Slf4j
@Service
@RequiredArgsConstructor
@Transactional
public class NotificationService {

    private final NotificationRepository notificationRepository;
    private final NotificationRecipientRepository recipientRepository;
    private final NotificationSettingRepository settingRepository;
    private final EmailTemplateService templateService;
    private final EmailClient emailClient;

    private static final DateTimeFormatter DATETIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    // ========================================
    // 회의 초대 (Meeting Invitation)
    // ========================================

    /**
     * 회의 초대 알림 발송
     *
     * @param event 회의 생성 이벤트
     */
    public void sendMeetingInvitation(MeetingCreatedEvent event) {
        // Runs in the class-level transaction. The idempotency check, both saves and every send
        // share it, so retry waits in EmailClient keep it open.
        log.info("회의 초대 알림 처리 시작 - MeetingId: {}, EventId: {}", event.getMeetingId(), event.getEventId());

        // 멱등성 체크
        if (notificationRepository.existsByEventId(event.getEventId())) {
            log.warn("이미 처리된 이벤트 - EventId: {}", event.getEventId());
            // A Notification with this eventId already exists, so a repeated event sends nothing.
            return;
        }

        // Notification 생성
        Notification notification = Notification.builder()
                .eventId(event.getEventId())
                .referenceId(event.getMeetingId())
                .referenceType(ReferenceType.MEETING)
                .notificationType(NotificationType.INVITATION)
                .title("회의 초대: " + event.getTitle())
                .message(event.getDescription())
                .status(NotificationStatus.PROCESSING)
                .channel(NotificationChannel.EMAIL)
                .build();

        // Saved first as PROCESSING. Recipients, counts and the final status go onto this same
        // instance and are written by the save after the loop.
        notificationRepository.save(notification);

        // 수신자별 이메일 발송
        int successCount = 0;
        int failureCount = 0;

        // A null list throws before any send. An empty list leaves both counts at zero and ends as
        // FAILED.
        for (MeetingCreatedEvent.ParticipantInfo participant : event.getParticipants()) {
            try {
                // 알림 설정 확인
                if (!canSendNotification(participant.getUserId(), NotificationType.INVITATION)) {
                    log.info("알림 설정에 의해 발송 제외 - UserId: {}", participant.getUserId());
                    // Opted-out participants count as neither success nor failure.
                    continue;
                }

                // NotificationRecipient 생성
                NotificationRecipient recipient = NotificationRecipient.builder()
                        .recipientUserId(participant.getUserId())
                        .recipientName(participant.getName())
                        .recipientEmail(participant.getEmail())
                        .status(RecipientStatus.PENDING)
                        .build();

                // Added before sending so the catch below can find it by userId.
                notification.addRecipient(recipient);

                // 템플릿 변수 준비
                Map<String, Object> variables = new HashMap<>();
                variables.put("title", event.getTitle());
                variables.put("description", event.getDescription());
                // Minute precision, so seconds are dropped. A null start or end time throws
                // NullPointerException, which counts as a failure for this participant.
                variables.put("startTime", event.getStartTime().format(DATETIME_FORMATTER));
                variables.put("endTime", event.getEndTime().format(DATETIME_FORMATTER));
                variables.put("location", event.getLocation());
                variables.put("organizerName", event.getOrganizer().getName());
                variables.put("participantName", participant.getName());

                // HTML 렌더링 및 발송
                String htmlContent = templateService.renderMeetingInvitation(variables);
                // Render failures arrive as RuntimeException and JavaMailSender.send failures as
                // MailException. Both are caught below for this participant only, so the loop goes
                // on and the transaction commits. A failing address can hold the loop for about 15
                // minutes before the exception arrives.
                emailClient.sendHtmlEmail(
                        participant.getEmail(),
                        "회의 초대: " + event.getTitle(),
                        htmlContent
                );

                // 성공 처리
                recipient.markAsSent();
                notification.incrementSentCount();
                successCount++;
                log.info("회의 초대 알림 발송 성공 - Email: {}", participant.getEmail());

            } catch (MessagingException | RuntimeException e) {
                // 실패 처리
                NotificationRecipient recipient = notification.getRecipients().stream()
                        .filter(r -> r.getRecipientUserId().equals(participant.getUserId()))
                        .findFirst()
                        .orElse(null);

                // If the same userId appears twice, this finds the first matching recipient, not
                // necessarily the one just added.
                if (recipient != null) {
                    recipient.markAsFailed(e.getMessage());
                    notification.incrementFailedCount();
                }

                // Counted even when no recipient was matched.
                failureCount++;
                log.error("회의 초대 알림 발송 실패 - Email: {}", participant.getEmail(), e);
            }
        }

        // 최종 상태 업데이트 (설정상 제외는 성공으로 간주)
        if ((successCount > 0 || !event.getParticipants().isEmpty()) && failureCount == 0) {
            // Example: 3 participants with 2 sent and 1 failed gives PARTIAL. If all opted out the
            // counts are 0 and 0 and give SENT; if none were listed, that falls through to FAILED.
            notification.updateStatus(NotificationStatus.SENT);
        } else if (successCount > 0 && failureCount > 0) {
            notification.updateStatus(NotificationStatus.PARTIAL);
        } else {
            notification.updateStatus(NotificationStatus.FAILED);
        }

        notificationRepository.save(notification);
        log.info("회의 초대 알림 처리 완료 - 성공: {}, 실패: {}", successCount, failureCount);
    }

    // ========================================
    // Todo 할당 (Todo Assignment)
    // ========================================

    /**
     * Todo 할당 알림 발송
     *
     * @param event Todo 할당 이벤트
     */
    public void sendTodoAssignment(TodoAssignedEvent event) {
        log.info("Todo 할당 알림 처리 시작 - TodoId: {}, EventId: {}", event.getTodoId(), event.getEventId());

        // 멱등성 체크
        if (notificationRepository.existsByEventId(event.getEventId())) {
            log.warn("이미 처리된 이벤트 - EventId: {}", event.getEventId());
            return;
        }

        // Notification 생성
        Notification notification = Notification.builder()
                .eventId(event.getEventId())
                .referenceId(event.getTodoId())
                .referenceType(ReferenceType.TODO)
                .notificationType(NotificationType.TODO_ASSIGNED)
                .title("Todo 할당: " + event.getTitle())
                .message(event.getDescription())
                .status(NotificationStatus.PROCESSING)
                .channel(NotificationChannel.EMAIL)
                .build();

        // Saved as PROCESSING before the send so the eventId is recorded in this transaction.
        notificationRepository.save(notification);

        try {
            // A null assignee throws NullPointerException, which the catch below does not handle.
            TodoAssignedEvent.UserInfo assignee = event.getAssignee();

            // 알림 설정 확인
            if (!canSendNotification(assignee.getUserId(), NotificationType.TODO_ASSIGNED)) {
                log.info("알림 설정에 의해 발송 제외 - UserId: {}", assignee.getUserId());
                // No recipient is added, and the return skips the notificationRepository.save at
                // the end of the method.
                notification.updateStatus(NotificationStatus.SENT);  // 설정상 제외는 성공으로 간주
                return;
            }

            // NotificationRecipient 생성
            NotificationRecipient recipient = NotificationRecipient.builder()
                    .recipientUserId(assignee.getUserId())
                    .recipientName(assignee.getName())
                    .recipientEmail(assignee.getEmail())
                    .status(RecipientStatus.PENDING)
                    .build();

            notification.addRecipient(recipient);

            // 템플릿 변수 준비
            Map<String, Object> variables = new HashMap<>();
            variables.put("title", event.getTitle());
            variables.put("description", event.getDescription());
            // A null deadline throws here, before any send.
            variables.put("deadline", event.getDeadline().format(DATETIME_FORMATTER));
            variables.put("priority", event.getPriority());
            variables.put("assignedByName", event.getAssignedBy().getName());
            variables.put("assigneeName", assignee.getName());

            // Left out of the map when null rather than stored as a null entry.
            if (event.getMeetingId() != null) {
                variables.put("meetingId", event.getMeetingId());
            }

            // HTML 렌더링 및 발송
            String htmlContent = templateService.renderTodoAssigned(variables);
            emailClient.sendHtmlEmail(
                    assignee.getEmail(),
                    "Todo 할당: " + event.getTitle(),
                    htmlContent
            );

            // 성공 처리
            recipient.markAsSent();
            notification.incrementSentCount();
            notification.updateStatus(NotificationStatus.SENT);

            log.info("Todo 할당 알림 발송 성공 - Email: {}", assignee.getEmail());

        } catch (MessagingException | MailException e) {
            // 실패 처리
            NotificationRecipient recipient = notification.getRecipients().stream()
                    .findFirst()
                    .orElse(null);

            if (recipient != null) {
                recipient.markAsFailed(e.getMessage());
            }

            // Counted even if no recipient was found.
            notification.incrementFailedCount();
            notification.updateStatus(NotificationStatus.FAILED);

            log.error("Todo 할당 알림 발송 실패", e);
        }

        notificationRepository.save(notification);
        log.info("Todo 할당 알림 처리 완료");
    }

    // ========================================
    // Helper Methods
    // ========================================

    /**
     * 알림 발송 가능 여부 확인
     * 사용자별 알림 설정을 확인하여 발송 가능 여부 판단
     *
     * @param userId 사용자 ID
     * @param notificationType 알림 유형
     * @return 발송 가능 여부
     */
    private boolean canSendNotification(String userId, NotificationType notificationType) {
        Optional<NotificationSetting> settingOpt = settingRepository.findByUserId(userId);

        if (settingOpt.isEmpty()) {
            // 설정이 없으면 기본값: 회의 초대/Todo 할당 알림만 허용
            if (notificationType == NotificationType.INVITATION ||
                notificationType == NotificationType.TODO_ASSIGNED) {
                return true;
            }
            return false;
        }

        NotificationSetting setting = settingOpt.get();
        // The check always uses the EMAIL channel, the only channel this service sends on.
        return setting.canSendNotification(notificationType, NotificationChannel.EMAIL);
    }
}
