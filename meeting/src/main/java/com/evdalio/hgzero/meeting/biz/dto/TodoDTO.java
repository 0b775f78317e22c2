package com.evdalio.hgzero.meeting.biz.dto;

import com.evdalio.hgzero.meeting.biz.domain.Todo;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Getter;

/**
 * 할일 정보를 전달하기 위한 DTO 클래스
 */
@Getter
@Builder
public class TodoDTO {

    private final String todoId;
    private final String minutesId;
    private final String content;
    private final String assignee;
    private final LocalDate dueDate;
    private final String priority;
    private final String status;
    private final Integer progress;
    private final String description;
    private final String createdBy;
    private final LocalDateTime createdAt;
    private final LocalDateTime updatedAt;
    private final LocalDateTime completedAt;
    private final String title;
    private final String assigneeId;
    /**
     * Not filled by from; with no setters, it stays null unless it is set through the builder.
     */
    private final String assigneeName;
    private final String completedBy;
    private final String minutesTitle;
    private final String meetingId;
    private final String meetingTitle;

    /**
     * Todo 엔티티에서 DTO로 변환
     */
    public static TodoDTO from(Todo todo) {
        return TodoDTO.builder()
            .todoId(todo.getTodoId())
            .minutesId(todo.getMinutesId())
            .content(todo.getDescription())
            .assignee(todo.getAssigneeId())
            .dueDate(todo.getDueDate())
            .priority(todo.getPriority())
            .status(todo.getStatus())
            .progress(todo.getProgress())
            .description(todo.getDescription())
            .createdBy(todo.getCreatedBy())
            .createdAt(todo.getCreatedAt())
            .updatedAt(todo.getLastModifiedAt())
            .completedAt(todo.getCompletedAt())
            .title(todo.getTitle())
            .assigneeId(todo.getAssigneeId())
            .assigneeName(null)
            .completedBy(todo.getCompletedBy())
            .minutesTitle(null)
            .meetingId(todo.getMeetingId())
            .meetingTitle(null)
            .build();
    }
}
