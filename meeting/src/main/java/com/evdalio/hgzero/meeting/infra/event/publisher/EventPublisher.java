package com.evdalio.hgzero.meeting.infra.event.publisher;

import com.evdalio.hgzero.meeting.infra.event.dto.MeetingEndedEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.MeetingStartedEvent;
import com.evdalio.hgzero.common.event.MinutesAnalysisRequestEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.NotificationRequestEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.TodoAssignedEvent;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

/**
 * 이벤트 발행 서비스
 * Azure Event Hub를 통한 이벤트 전송
 */
public interface EventPublisher {

    /**
     * 회의 시작 이벤트 발송
     */
    void publishMeetingStarted(MeetingStartedEvent event);

    /**
     * 회의 종료 이벤트 발송
     */
    void publishMeetingEnded(MeetingEndedEvent event);

    /**
     * Todo 할당 이벤트 발송
     */
    void publishTodoAssigned(TodoAssignedEvent event);

    /**
     * 알림 요청 이벤트 발송
     */
    void publishNotificationRequest(NotificationRequestEvent event);

    /**
     * Todo 할당 이벤트 발행
     */
    void publishTodoAssigned(String todoId, String title, String assigneeId,
                           String assigneeName, String assignedBy, String assignedByName, LocalDate dueDate);

    /**
     * Todo 완료 이벤트 발행
     */
    void publishTodoCompleted(String todoId, String title, String assigneeId,
                             String assigneeName, String completedBy, String completedByName);

    /**
     * 회의록 확정 이벤트 발행
     */
    void publishMinutesFinalized(String minutesId, String title, String finalizedBy,
                                String finalizedByName);

    /**
     * 회의 생성 이벤트 발행
     */
    void publishMeetingCreated(String meetingId, String title, LocalDateTime startTime,
                              LocalDateTime endTime, String location, List<String> participants,
                              String organizerId, String organizerName);

    /**
     * 회의록 AI 분석 요청 이벤트 발행
     */
    void publishMinutesAnalysisRequest(MinutesAnalysisRequestEvent event);
}
