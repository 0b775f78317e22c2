package com.evdalio.hgzero.notification.event;

import com.azure.messaging.eventhubs.EventData;
import com.azure.messaging.eventhubs.models.EventContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evdalio.hgzero.notification.event.event.MeetingCreatedEvent;
import com.evdalio.hgzero.notification.event.event.TodoAssignedEvent;
import com.evdalio.hgzero.notification.service.NotificationService;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.retry.support.RetryTemplate;
import org.springframework.stereotype.Component;

/**
 * Azure Event Hub 이벤트 핸들러
 * 
 * Azure Event Hub로부터 수신된 이벤트를 처리하는 핵심 컴포넌트
 * 
 * 주요 기능:
 * - Azure Event Hub 이벤트 수신 및 처리
 * - 이벤트 타입별 분기 처리 (MeetingCreated, TodoAssigned)
 * - RetryTemplate을 통한 재시도 로직
 * - 에러 핸들링 및 로깅
 * 
 * 이벤트 처리 프로세스:
 * 1. Azure Event Hub에서 이벤트 수신
 * 2. 이벤트 타입별 분기 처리
 * 3. NotificationService를 통한 알림 발송
 * 4. 실패 시 재시도 로직 실행
 * 5. 처리 결과 로깅
 * 
 * @see Consumer 부모 인터페이스
 * @see NotificationService 알림 서비스
 */
@Component
@Slf4j
@RequiredArgsConstructor
public class EventHandler implements Consumer<EventContext> {

    private final NotificationService notificationService;
    private final ObjectMapper objectMapper;
    private final RetryTemplate retryTemplate;

    /**
     * Azure Event Hub 이벤트 처리 메인 메소드
     * 
     * @param eventContext Azure Event Hub에서 수신된 이벤트 (처리 후 체크포인트)
     */
    @Override
    public void accept(EventContext eventContext) {
        try {
            EventData eventData = eventContext.getEventData();
            Map<String, Object> properties = eventData.getProperties();

            // 이벤트 메타데이터 추출
            String topic = (String) properties.get("topic");
            // 회의 서비스 발행자(EventHubPublisher)는 유형을 "type" 속성으로 보낸다
            String eventType = (String) properties.get("type");

            log.info("이벤트 수신 - Topic: {}, EventType: {}", topic, eventType);

            // 이벤트 본문 추출
            String eventBody = eventData.getBodyAsString();

            // 이벤트 타입별 처리
            if ("meeting".equals(topic)) {
                handleMeetingEvent(eventType, eventBody);
            } else if ("todo".equals(topic)) {
                handleTodoEvent(eventType, eventBody);
            } else if ("notification".equals(topic) && "NOTIFICATION_REQUEST".equals(eventType)) {
                handleNotificationRequest(eventBody);
            } else {
                // Unknown topics are logged, not thrown, so accept still finishes normally.
                log.warn("알 수 없는 토픽: {}", topic);
            }

            // Also reached for unknown topics and event types, so this does not mean a
            // notification went out.
            log.info("이벤트 처리 완료");
            eventContext.updateCheckpoint();

        } catch (Exception e) {
            log.error("이벤트 처리 중 오류 발생", e);
            // Handler failures arrive already wrapped, so the cause chain has two RuntimeException
            // layers and the error is logged twice.
            throw new RuntimeException("이벤트 처리 실패", e);
        }
    }

    /**
     * 회의 관련 이벤트 처리
     * 
     * @param eventType 이벤트 타입
     * @param eventBody 이벤트 본문 (JSON 문자열)
     */
    private void handleMeetingEvent(String eventType, String eventBody) {
        try {
            // A missing eventType property leaves eventType null, and a switch on a null String
            // throws NullPointerException, which is logged and rethrown like any other failure.
            switch (eventType) {
                case "MeetingCreated":
                    // Malformed JSON fails here, before the retry block, so parse errors are never
                    // retried; only the send is.
                    MeetingCreatedEvent meetingEvent = objectMapper.readValue(eventBody, MeetingCreatedEvent.class);
                    processMeetingCreatedEvent(meetingEvent);
                    break;
                // Accepted and logged only; no notification is sent and no error is raised.
                case "MeetingUpdated":
                    log.info("회의 수정 이벤트 처리 (향후 구현)");
                    break;
                case "MeetingCancelled":
                    log.info("회의 취소 이벤트 처리 (향후 구현)");
                    break;
                default:
                    log.warn("알 수 없는 회의 이벤트 유형: {}", eventType);
            }
        } catch (Exception e) {
            log.error("회의 이벤트 처리 중 오류 발생 - EventType: {}", eventType, e);
            throw new RuntimeException("회의 이벤트 처리 실패", e);
        }
    }

    /**
     * Todo 관련 이벤트 처리
     * 
     * @param eventType 이벤트 타입
     * @param eventBody 이벤트 본문 (JSON 문자열)
     */
    private void handleTodoEvent(String eventType, String eventBody) {
        try {
            switch (eventType) {
                case "TodoAssigned":
                    TodoAssignedEvent todoEvent = objectMapper.readValue(eventBody, TodoAssignedEvent.class);
                    processTodoAssignedEvent(todoEvent);
                    break;
                case "TODO_ASSIGNED":
                    processTodoAssignedEvent(toTodoAssignedEvent(objectMapper.readTree(eventBody)));
                    break;
                case "TodoUpdated":
                    log.info("Todo 수정 이벤트 처리 (향후 구현)");
                    break;
                case "TodoCompleted":
                    log.info("Todo 완료 이벤트 처리 (향후 구현)");
                    break;
                default:
                    log.warn("알 수 없는 Todo 이벤트 유형: {}", eventType);
            }
        } catch (Exception e) {
            log.error("Todo 이벤트 처리 중 오류 발생 - EventType: {}", eventType, e);
            throw new RuntimeException("Todo 이벤트 처리 실패", e);
        }
    }

    /**
     * 회의 서비스의 알림 요청 (NOTIFICATION_REQUEST) 처리: 회의 초대는 참석자 한 명의 초대 메일
     */
    private void handleNotificationRequest(String eventBody) throws Exception {
        JsonNode request = objectMapper.readTree(eventBody);
        if (!"MEETING_INVITATION".equals(request.path("notificationType").asText())) {
            log.info("처리하지 않는 알림 요청 유형: {}", request.path("notificationType").asText());
            return;
        }
        JsonNode data = request.path("templateData");
        MeetingCreatedEvent.ParticipantInfo participant = MeetingCreatedEvent.ParticipantInfo.builder()
                .userId(request.path("recipientId").asText())
                .name(request.path("recipientName").asText())
                .email(request.path("recipientEmail").asText())
                .build();
        processMeetingCreatedEvent(MeetingCreatedEvent.builder()
                .eventId("invitation:" + request.path("relatedEntityId").asText() + ":" + participant.getEmail())
                .meetingId(request.path("relatedEntityId").asText())
                .title(data.path("title").asText(request.path("title").asText()))
                .description(request.path("message").asText())
                .location(data.path("location").asText(null))
                .startTime(LocalDateTime.parse(data.path("startTime").asText()))
                .endTime(LocalDateTime.parse(data.path("endTime").asText()))
                .organizer(MeetingCreatedEvent.ParticipantInfo.builder()
                        .userId(request.path("requestedBy").asText()).name(data.path("organizerName").asText()).build())
                .participants(List.of(participant))
                .build());
    }

    /**
     * 회의 서비스의 TODO_ASSIGNED 본문을 Todo 할당 이벤트로 변환 (담당자 ID 는 메일 주소)
     */
    private TodoAssignedEvent toTodoAssignedEvent(JsonNode todo) {
        return TodoAssignedEvent.builder()
                .eventId("todo-assigned:" + todo.path("todoId").asText())
                .todoId(todo.path("todoId").asText())
                .title(todo.path("title").asText())
                .description(todo.path("content").asText(null))
                .priority(todo.path("priority").asText(null))
                .deadline(LocalDate.parse(todo.path("dueDate").asText()).atStartOfDay())
                .assignedBy(TodoAssignedEvent.UserInfo.builder()
                        .userId(todo.path("assignedBy").asText()).name(todo.path("assignedByName").asText()).build())
                .assignee(TodoAssignedEvent.UserInfo.builder()
                        .userId(todo.path("assigneeId").asText()).name(todo.path("assigneeName").asText())
                        .email(todo.path("assigneeId").asText()).build())
                .build();
    }

    /**
     * 회의 초대 이벤트 처리
     * 
     * @param event 회의 초대 이벤트
     */
    private void processMeetingCreatedEvent(MeetingCreatedEvent event) {
        // Each attempt repeats the whole block, so sendMeetingInvitation runs once per attempt.
        // When the RetryTemplate gives up, it rethrows the last error, which handleMeetingEvent
        // wraps.
        retryTemplate.execute(context -> {
            log.info("회의 초대 알림 발송 시작 - MeetingId: {}, EventId: {}",
                    event.getMeetingId(), event.getEventId());

            notificationService.sendMeetingInvitation(event);

            log.info("회의 초대 알림 발송 완료 - MeetingId: {}", event.getMeetingId());
            // RetryCallback must return a value; null stands for no result.
            return null;
        });
    }

    /**
     * Todo 할당 이벤트 처리
     * 
     * @param event Todo 할당 이벤트
     */
    private void processTodoAssignedEvent(TodoAssignedEvent event) {
        // Retry rules match processMeetingCreatedEvent.
        retryTemplate.execute(context -> {
            log.info("Todo 할당 알림 발송 시작 - TodoId: {}, EventId: {}",
                    event.getTodoId(), event.getEventId());

            notificationService.sendTodoAssignment(event);

            log.info("Todo 할당 알림 발송 완료 - TodoId: {}", event.getTodoId());
            return null;
        });
    }
}
