package com.evdalio.hgzero.meeting.infra.event.publisher;

import com.azure.messaging.eventhubs.EventData;
import com.azure.messaging.eventhubs.EventDataBatch;
import com.azure.messaging.eventhubs.EventHubProducerClient;
import com.azure.messaging.eventhubs.models.CreateBatchOptions;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evdalio.hgzero.meeting.infra.event.dto.MeetingEndedEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.MeetingStartedEvent;
import com.evdalio.hgzero.common.event.MinutesAnalysisRequestEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.NotificationRequestEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.TodoAssignedEvent;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Component;

/**
 * Azure Event Hub 발행 서비스
 * Event Hub를 통한 이벤트 전송
 */
@Slf4j
@Component
@ConditionalOnExpression("'${eventhub.connection-string:}'.length() > 0")
public class EventHubPublisher implements EventPublisher {

    /**
     * Registered only when eventhub.connection-string is set (as EventHubConfig, which makes the
     * eventProducer bean). NoOpEventPublisher is registered in
     * the opposite case.
     */
    private final EventHubProducerClient eventProducer;
    /**
     * Turns each event object into the JSON string that becomes the EventData body, so this shared
     * mapper's settings decide how the LocalDate and LocalDateTime fields are written.
     */
    private final ObjectMapper objectMapper;

    /**
     * The qualifier selects the producer bean named eventProducer, and both dependencies are fixed
     * here and shared by every call.
     */
    public EventHubPublisher(@Qualifier("eventProducer") EventHubProducerClient eventProducer,
                            ObjectMapper objectMapper) {
        this.eventProducer = eventProducer;
        this.objectMapper = objectMapper;
    }

    @Override
    public void publishMeetingStarted(MeetingStartedEvent event) {
        // Meeting events are keyed by meeting ID, so the started and ended events for one meeting
        // go to the same partition and keep their relative order.
        publishEvent(event, event.getMeetingId(), "meeting", "MEETING_STARTED");
    }

    @Override
    public void publishMeetingEnded(MeetingEndedEvent event) {
        publishEvent(event, event.getMeetingId(), "meeting", "MEETING_ENDED");
    }

    @Override
    public void publishTodoAssigned(TodoAssignedEvent event) {
        publishEvent(event, event.getTodoId(), "todo", "TODO_ASSIGNED");
    }

    @Override
    public void publishNotificationRequest(NotificationRequestEvent event) {
        // Keyed by recipient email, so all notifications for one address share a partition;
        // publishMeetingCreated sends each of its invitations through this method.
        publishEvent(event, event.getRecipientEmail(), "notification", "NOTIFICATION_REQUEST");
    }

    // === Todo 관련 편의 메서드 ===

    @Override
    public void publishTodoAssigned(String todoId, String title, String assigneeId,
                                   String assigneeName, String assignedBy, String assignedByName,
                                   LocalDate dueDate) {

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

        publishTodoAssigned(event);
    }

    @Override
    public void publishTodoCompleted(String todoId, String title, String assigneeId,
                                    String assigneeName, String completedBy, String completedByName) {

        // Todo 완료 이벤트도 알림 요청으로 발행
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

        publishEvent(event, todoId, "todo", "TODO_COMPLETED");
    }

    // === 회의록 관련 편의 메서드 ===

    @Override
    public void publishMinutesFinalized(String minutesId, String title, String finalizedBy,
                                       String finalizedByName) {

        // 회의록 확정 이벤트를 알림으로 발행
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

        // The finalizer is both the requester and the recipient of this notification, which is
        // keyed by minutes ID under the minutes topic label.
        publishEvent(event, minutesId, "minutes", "MINUTES_FINALIZED");
    }

    // === 회의 관련 편의 메서드 ===

    @Override
    public void publishMeetingCreated(String meetingId, String title, LocalDateTime startTime,
                                    LocalDateTime endTime, String location, List<String> participants,
                                    String organizerId, String organizerName) {

        // 회의 초대 알림 발행
        for (String participantEmail : participants) {
            // Builds one invitation for each entry of participants and uses the email string as
            // recipient ID and name too. startTime appears in the message in LocalDateTime's
            // ISO-8601 toString form. A null list throws NullPointerException at the loop, and an
            // empty list sends nothing and logs a count of 0.
            NotificationRequestEvent event = NotificationRequestEvent.builder()
                .notificationType("MEETING_INVITATION")
                .recipientEmail(participantEmail)
                .recipientId(participantEmail) // 이메일을 ID로 사용
                .recipientName(participantEmail)
                .title("회의 초대")
                .message(String.format("'%s' 회의에 초대되었습니다. 일시: %s, 장소: %s",
                    title, startTime, location))
                .templateData(NotificationRequestEvent.meetingData(title, startTime, endTime, location, organizerName))
                .relatedEntityId(meetingId)
                .relatedEntityType("MEETING")
                .requestedBy(organizerId)
                .requestedByName(organizerName)
                .eventTime(LocalDateTime.now())
                .build();

            // Each invitation is sent on its own, one after another. If one send throws, the
            // exception leaves the loop, later participants get no invitation, and the log below
            // is skipped.
            publishNotificationRequest(event);
        }

        log.info("회의 생성 알림 발행 완료 - meetingId: {}, participants count: {}",
                meetingId, participants.size());
    }

    @Override
    public void publishMinutesAnalysisRequest(MinutesAnalysisRequestEvent event) {
        // Analysis requests are keyed by minutes ID under the ai-analysis topic label.
        publishEvent(event, event.getMinutesId(), "ai-analysis", "MINUTES_ANALYSIS_REQUEST");
    }

    /**
     * 이벤트 발행 공통 메서드
     */
    private <T> void publishEvent(T event, String partitionKey, String topic, String eventType) {
        try {
            // Each event gets a fresh batch, and the service places every event with the same
            // partition key in the same partition.
            CreateBatchOptions options = new CreateBatchOptions().setPartitionKey(partitionKey);
            EventDataBatch batch = eventProducer.createBatch(options);

            String eventJson = objectMapper.writeValueAsString(event);
            EventData eventData = new EventData(eventJson);
            // type and topic are application properties on the message, not separate hubs. All
            // events go through the one producer, so a consumer tells them apart by these
            // properties.
            eventData.getProperties().put("type", eventType);
            eventData.getProperties().put("topic", topic);

            // tryAdd returns false when this single serialized event exceeds the batch's maximum
            // size. That case becomes an exception, which the catch below wraps again.
            if (!batch.tryAdd(eventData)) {
                throw new RuntimeException("이벤트 크기가 너무 큽니다");
            }

            // send returns only after the hub accepts the batch, or it throws; this method adds no
            // retry of its own.
            eventProducer.send(batch);
            log.info("이벤트 발행 완료: topic={}, type={}, partitionKey={}",
                    topic, eventType, partitionKey);

        } catch (Exception e) {
            log.error("이벤트 발행 실패: topic={}, type={}, partitionKey={}, error={}",
                     topic, eventType, partitionKey, e.getMessage(), e);
            // Every failure, including serialization errors and the oversize case, is logged with
            // its cause and rethrown. The caller's operation therefore fails instead of the event
            // being dropped without notice.
            throw new RuntimeException("이벤트 발행 중 오류가 발생했습니다", e);
        }
    }
}
