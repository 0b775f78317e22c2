package com.evdalio.hgzero.meeting.infra.event.publisher;

import com.evdalio.hgzero.meeting.infra.event.dto.MeetingEndedEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.MeetingStartedEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.MinutesAnalysisRequestEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.MinutesFinalizedEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.NotificationRequestEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.TodoAssignedEvent;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * 이벤트 발행 No-Op 구현체
 * eventProducer 빈이 없는 환경에서 사용
 */
@Slf4j
@Component
@Primary
@ConditionalOnMissingBean(name = "eventProducer")
public class NoOpEventPublisher implements EventPublisher {
    
    @Override
    public void publishMeetingStarted(MeetingStartedEvent event) {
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
        // This logs recipientEmail, which is null for notifications addressed only by id.
        log.debug("[NoOp] Notification request event: {}", event.getRecipientEmail());
    }
    
    @Override
    public void publishTodoAssigned(
        String todoId,
        String title,
        String assigneeId,
        String assigneeName,
        String assignedBy,
        String assignedByName,
        LocalDate dueDate
    ) {
        // No event object is built, so no assignedAt timestamp is taken here.
        log.debug("[NoOp] Todo assigned: todoId={}, title={}", todoId, title);
    }
    
    @Override
    public void publishTodoCompleted(
        String todoId,
        String title,
        String assigneeId,
        String assigneeName,
        String completedBy,
        String completedByName
    ) {
        // Unlike EventHubPublisher, no notification request is built, so the completion message is
        // never formatted.
        log.debug("[NoOp] Todo completed: todoId={}, title={}", todoId, title);
    }
    
    @Override
    public void publishMinutesFinalized(
        String minutesId,
        String title,
        String finalizedBy,
        String finalizedByName
    ) {
        log.debug("[NoOp] Minutes finalized: minutesId={}, title={}", minutesId, title);
    }
    
    @Override
    public void publishMeetingCreated(
        String meetingId,
        String title,
        LocalDateTime startTime,
        String location,
        List<String> participants,
        String organizerId,
        String organizerName
    ) {
        // participants.size() still dereferences the list, so a null list throws here just as in
        // the Event Hubs implementation.
        log.debug("[NoOp] Meeting created: meetingId={}, title={}, participants={}", 
                meetingId, title, participants.size());
    }
    
    @Override
    public void publishMinutesAnalysisRequest(MinutesAnalysisRequestEvent event) {
        log.debug("[NoOp] Minutes analysis request event: minutesId={}", event.getMinutesId());
    }
    
    @Override
    public void publishMinutesFinalizedForRAG(MinutesFinalizedEvent event) {
        // getData() must be non-null even here; an event without data throws NullPointerException
        // in both implementations.
        log.debug("[NoOp] Minutes finalized for RAG: minutesId={}, meetingId={}", 
                event.getData().getMinutesId(), event.getData().getMeetingId());
    }
}
