package com.evdalio.hgzero.meeting.infra.event.publisher;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evdalio.hgzero.meeting.infra.event.dto.MeetingEndedEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.MeetingStartedEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.NotificationRequestEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.TodoAssignedEvent;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Component;

/**
 * EventHub 이벤트 발행 구현체
 * 
 * <p>Kafka를 통한 이벤트 발행을 담당합니다.</p>
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class EventHubPublisher implements EventPublisher {

    private final KafkaTemplate<String, String> kafkaTemplate;
    private final ObjectMapper objectMapper;

    /**
     * Each topic name falls back to the text after the colon when its property is unset.
     */
    @Value("${app.event.topic.meeting-started:meeting-started}")
    private String meetingStartedTopic;

    @Value("${app.event.topic.meeting-ended:meeting-ended}")
    private String meetingEndedTopic;

    @Value("${app.event.topic.todo-assigned:todo-assigned}")
    private String todoAssignedTopic;

    @Value("${app.event.topic.notification-request:notification-request}")
    private String notificationRequestTopic;

    @Value("${app.event.topic.todo-completed:todo-completed}")
    private String todoCompletedTopic;

    @Value("${app.event.topic.minutes-finalized:minutes-finalized}")
    private String minutesFinalizedTopic;

    @Override
    public void publishMeetingStarted(MeetingStartedEvent event) {
        try {
            String eventJson = objectMapper.writeValueAsString(event);
            // send returns before the broker acknowledges, so this catch sees only serialization
            // and synchronous send errors, and the log line below does not mean the record was
            // stored.
            kafkaTemplate.send(meetingStartedTopic, event.getMeetingId(), eventJson);
            log.info("회의 시작 이벤트 발행 완료 - meetingId: {}", event.getMeetingId());
        } catch (Exception e) {
            log.error("회의 시작 이벤트 발행 실패 - meetingId: {}", event.getMeetingId(), e);
            // Failures reach the caller as an unchecked exception that keeps the original cause.
            throw new RuntimeException("회의 시작 이벤트 발행 실패", e);
        }
    }

    @Override
    public void publishMeetingEnded(MeetingEndedEvent event) {
        try {
            String eventJson = objectMapper.writeValueAsString(event);
            kafkaTemplate.send(meetingEndedTopic, event.getMeetingId(), eventJson);
            log.info("회의 종료 이벤트 발행 완료 - meetingId: {}", event.getMeetingId());
        } catch (Exception e) {
            log.error("회의 종료 이벤트 발행 실패 - meetingId: {}", event.getMeetingId(), e);
            throw new RuntimeException("회의 종료 이벤트 발행 실패", e);
        }
    }

    @Override
    public void publishTodoAssigned(TodoAssignedEvent event) {
        try {
            String eventJson = objectMapper.writeValueAsString(event);
            kafkaTemplate.send(todoAssignedTopic, event.getTodoId(), eventJson);
            log.info("Todo 할당 이벤트 발행 완료 - todoId: {}", event.getTodoId());
        } catch (Exception e) {
            log.error("Todo 할당 이벤트 발행 실패 - todoId: {}", event.getTodoId(), e);
            throw new RuntimeException("Todo 할당 이벤트 발행 실패", e);
        }
    }

    @Override
    public void publishNotificationRequest(NotificationRequestEvent event) {
        try {
            String eventJson = objectMapper.writeValueAsString(event);
            // Keyed by recipient, not by the related entity; a null recipientId gives a null key,
            // so ordering per recipient no longer holds.
            kafkaTemplate.send(notificationRequestTopic, event.getRecipientId(), eventJson);
            log.info("알림 요청 이벤트 발행 완료 - type: {}, recipientId: {}",
                    event.getNotificationType(), event.getRecipientId());
        } catch (Exception e) {
            log.error("알림 요청 이벤트 발행 실패 - type: {}, recipientId: {}",
                    event.getNotificationType(), event.getRecipientId(), e);
            throw new RuntimeException("알림 요청 이벤트 발행 실패", e);
        }
    }

    @Override
    public void publishTodoAssigned(String todoId, String title, String assigneeId, 
                                  String assigneeName, String assignedBy, String assignedByName,
                                  LocalDate dueDate) {
        // minutesId, content, priority and eventTime are not set here and serialize as null;
        // assignedAt uses the server's default time zone.
        TodoAssignedEvent event = TodoAssignedEvent.builder()
                .todoId(todoId)
                .title(title)
                .assigneeId(assigneeId)
                .assigneeName(assigneeName)
                .assignedBy(assignedBy)
                .assignedByName(assignedByName)
                .dueDate(dueDate)
                .assignedAt(LocalDateTime.now())
                .build();
        
        // Delegates so serialization, keying and failure handling match the event-based overload.
        publishTodoAssigned(event);
    }

    @Override
    public void publishTodoCompleted(String todoId, String title, String assigneeId,
                                   String assigneeName, String completedBy, String completedByName) {
        try {
            // Todo 완료는 알림 요청 이벤트 형식으로 발행
            NotificationRequestEvent event = NotificationRequestEvent.builder()
                    .notificationType("TODO_COMPLETED")
                    .recipientId(assigneeId)
                    .recipientName(assigneeName)
                    .title("Todo 완료")
                    .message(String.format("Todo '%s'가 완료되었습니다", title))
                    .relatedEntityId(todoId)
                    .relatedEntityType("TODO")
                    .requestedBy(completedBy)
                    .requestedByName(completedByName)
                    .eventTime(LocalDateTime.now())
                    .build();

            String eventJson = objectMapper.writeValueAsString(event);
            kafkaTemplate.send(todoCompletedTopic, todoId, eventJson);
            log.info("Todo 완료 이벤트 발행 완료 - todoId: {}", todoId);
        } catch (Exception e) {
            log.error("Todo 완료 이벤트 발행 실패 - todoId: {}", todoId, e);
            throw new RuntimeException("Todo 완료 이벤트 발행 실패", e);
        }
    }

    @Override
    public void publishMinutesFinalized(String minutesId, String title, String finalizedBy, 
                                      String finalizedByName) {
        try {
            // Recipient and requester are both the finalizing user.
            NotificationRequestEvent event = NotificationRequestEvent.builder()
                    .notificationType("MINUTES_FINALIZED")
                    .recipientId(finalizedBy)
                    .recipientName(finalizedByName)
                    .title("회의록 확정")
                    .message(String.format("회의록 '%s'가 확정되었습니다", title))
                    .relatedEntityId(minutesId)
                    .relatedEntityType("MINUTES")
                    .requestedBy(finalizedBy)
                    .requestedByName(finalizedByName)
                    .eventTime(LocalDateTime.now())
                    .build();

            String eventJson = objectMapper.writeValueAsString(event);
            kafkaTemplate.send(minutesFinalizedTopic, minutesId, eventJson);
            log.info("회의록 확정 이벤트 발행 완료 - minutesId: {}", minutesId);
        } catch (Exception e) {
            log.error("회의록 확정 이벤트 발행 실패 - minutesId: {}", minutesId, e);
            throw new RuntimeException("회의록 확정 이벤트 발행 실패", e);
        }
    }
}
