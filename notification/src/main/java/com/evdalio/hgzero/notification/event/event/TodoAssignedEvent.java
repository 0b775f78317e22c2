package com.evdalio.hgzero.notification.event.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Todo 할당 이벤트 (담당자 메일 발송 단위)
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class TodoAssignedEvent {

    private String eventId;
    private String todoId;
    private String title;
    private String description;
    /**
     * Priority is kept as free text, and nothing here limits its values.
     */
    private String priority;
    private String meetingId;
    private LocalDateTime deadline;
    private UserInfo assignedBy;
    private UserInfo assignee;

    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserInfo {
        private String userId;
        private String name;
        private String email;
    }
}
