/*
 * Domain object for a task taken from minutes. A partial update keeps the existing value for every
 * null argument, and two transitions set COMPLETED or CANCELLED. Neither transition checks the
 * current status, so either can be repeated or applied after the other.
 */
package com.evdalio.hgzero.meeting.biz.domain;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Todo 도메인 클래스
 * 회의록에서 나온 할 일과 담당자, 진행 상태
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Todo {

    private String todoId;
    private String minutesId;
    private String meetingId;
    private String title;
    private String description;
    private String assigneeId;
    private String assigneeName;
    private LocalDate dueDate;
    private String status;
    private String priority;
    private Integer progress;
    private String createdBy;
    private String completedBy;
    private LocalDateTime createdAt;
    private LocalDateTime lastModifiedAt;
    private LocalDateTime completedAt;

    /**
     * Todo 수정 (null 인 항목은 그대로 둔다)
     */
    public void update(String title, String description, String assigneeId, String assigneeName, LocalDate dueDate,
                       String priority) {
        // Null means "leave unchanged", so this method cannot clear a field. An empty string still
        // overwrites the value.
        if (title != null) {
            this.title = title;
        }
        if (description != null) {
            this.description = description;
        }
        if (assigneeId != null) {
            this.assigneeId = assigneeId;
        }
        if (assigneeName != null) {
            this.assigneeName = assigneeName;
        }
        if (dueDate != null) {
            this.dueDate = dueDate;
        }
        if (priority != null) {
            this.priority = priority;
        }
    }

    /**
     * Stamps completedAt with the current time but leaves completedBy and progress as they were.
     */
    public void complete() {
        this.status = "COMPLETED";
        this.completedAt = LocalDateTime.now();
    }

    public void cancel() {
        this.status = "CANCELLED";
    }
}
