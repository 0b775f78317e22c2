package com.evdalio.hgzero.meeting.infra.event.publisher;

import com.evdalio.hgzero.meeting.infra.event.dto.MeetingEndedEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.MeetingStartedEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.NotificationRequestEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.TodoAssignedEvent;

import java.time.LocalDate;

/**
 * 이벤트 발행 인터페이스
 * 
 * <p>이벤트 발행을 위한 추상화</p>
 */
public interface EventPublisher {

    /**
     * 회의 시작 이벤트 발행
     */
    void publishMeetingStarted(MeetingStartedEvent event);

    /**
     * 회의 종료 이벤트 발행
     */
    void publishMeetingEnded(MeetingEndedEvent event);

    /**
     * Todo 할당 이벤트 발행
     */
    void publishTodoAssigned(TodoAssignedEvent event);

    /**
     * 알림 요청 이벤트 발행
     */
    void publishNotificationRequest(NotificationRequestEvent event);

    /**
     * Todo 할당 이벤트 발행 (편의 메소드)
     * 
     * @param todoId Todo ID
     * @param title Todo 제목
     * @param assigneeId 담당자 ID
     * @param assigneeName 담당자 이름
     * @param assignedBy 할당자 ID
     * @param assignedByName 할당자 이름
     * @param dueDate 마감일
     */
    void publishTodoAssigned(String todoId, String title, String assigneeId, 
                           String assigneeName, String assignedBy, String assignedByName, 
                           LocalDate dueDate);

    /**
     * Todo 완료 이벤트 발행 (편의 메소드)
     * 
     * @param todoId Todo ID
     * @param title Todo 제목
     * @param assigneeId 담당자 ID
     * @param assigneeName 담당자 이름
     * @param completedBy 완료자 ID
     * @param completedByName 완료자 이름
     */
    void publishTodoCompleted(String todoId, String title, String assigneeId, 
                            String assigneeName, String completedBy, String completedByName);

    /**
     * 회의록 확정 이벤트 발행 (편의 메소드)
     * 
     * @param minutesId 회의록 ID
     * @param title 회의록 제목
     * @param finalizedBy 확정자 ID
     * @param finalizedByName 확정자 이름
     */
    void publishMinutesFinalized(String minutesId, String title, String finalizedBy, 
                               String finalizedByName);
}
