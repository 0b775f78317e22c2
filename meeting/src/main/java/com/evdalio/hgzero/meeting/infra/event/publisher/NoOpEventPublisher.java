/*
 * Stands in for EventHubPublisher when eventhub.connection-string is empty or unset, so exactly
 * one EventPublisher bean exists; @Primary also makes it win any injection of EventPublisher. Each
 * method only writes a debug log line: no event is built, serialized or sent, and nothing is
 * thrown because no hub is configured.
 */
package com.evdalio.hgzero.meeting.infra.event.publisher;

import com.evdalio.hgzero.meeting.infra.event.dto.MeetingEndedEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.MeetingStartedEvent;
import com.evdalio.hgzero.common.event.MinutesAnalysisRequestEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.NotificationRequestEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.TodoAssignedEvent;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * NoOp 이벤트 발행 서비스
 * Event Hub 설정이 없을 때 사용되는 Mock 구현
 */
@Slf4j
@Primary
@Component
@ConditionalOnExpression("'${eventhub.connection-string:}'.length() == 0")
public class NoOpEventPublisher implements EventPublisher {

    @Override
    public void publishMeetingStarted(MeetingStartedEvent event) {
        // Reads the ID through the getter, so a null event throws NullPointerException here, just
        // as it does when EventHubPublisher builds its partition key.
        log.debug("[NoOp] Meeting started event: {}", event.getMeetingId());
    }

    @Override
    public void publishMeetingEnded(MeetingEndedEvent event) {
        log.debug("[NoOp] Meeting ended event: {}", event.getMeetingId());
    }

    @Override
    public void publishTodoAssigned(TodoAssignedEvent event) {
        log.debug("[NoOp] Todo assigned event: {}", event.getTodoId());
    }

    @Override
    public void publishNotificationRequest(NotificationRequestEvent event) {
        log.debug("[NoOp] Notification request event: {}", event.getRecipientEmail());
    }

    @Override
    public void publishTodoAssigned(String todoId, String title, String assigneeId, String assigneeName, String assignedBy, String assignedByName, LocalDate dueDate) {
        log.debug("[NoOp] Todo assigned: todoId={}, title={}", todoId, title);
    }

    @Override
    public void publishTodoCompleted(String todoId, String title, String assigneeId, String assigneeName, String completedBy, String completedByName) {
        log.debug("[NoOp] Todo completed: todoId={}, title={}", todoId, title);
    }

    @Override
    public void publishMinutesFinalized(String minutesId, String title, String finalizedBy, String finalizedByName) {
        log.debug("[NoOp] Minutes finalized: minutesId={}, title={}", minutesId, title);
    }

    @Override
    public void publishMeetingCreated(String meetingId, String title, LocalDateTime startTime, LocalDateTime endTime, String location, List<String> participants, String organizerId, String organizerName) {
        // Logs only the participant count rather than one line per invitation, and a null
        // participants list still throws NullPointerException from size().
        log.debug("[NoOp] Meeting created: meetingId={}, title={}, participants={}", meetingId, title, participants.size());
    }

    @Override
    public void publishMinutesAnalysisRequest(MinutesAnalysisRequestEvent event) {
        // A null event throws NullPointerException from getMinutesId, the same as in the real
        // publisher.
        log.debug("[NoOp] Minutes analysis request event: minutesId={}", event.getMinutesId());
    }
}
