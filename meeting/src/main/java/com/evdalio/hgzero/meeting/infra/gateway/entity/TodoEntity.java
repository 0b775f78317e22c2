package com.evdalio.hgzero.meeting.infra.gateway.entity;

import com.evdalio.hgzero.common.entity.BaseTimeEntity;
import com.evdalio.hgzero.meeting.biz.domain.Todo;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 할일 엔티티
 */
@Entity
@Table(name = "todos")
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TodoEntity extends BaseTimeEntity {
    
    @Id
    @Column(name = "todo_id", length = 50)
    private String todoId;
    
    /**
     * Optional link to minutes; only meetingId is required to tie the item to its meeting.
     */
    @Column(name = "minutes_id", length = 50)
    private String minutesId;
    
    @Column(name = "meeting_id", length = 50, nullable = false)
    private String meetingId;
    
    @Column(name = "title", length = 200, nullable = false)
    private String title;
    
    @Column(name = "description", columnDefinition = "TEXT")
    private String description;
    
    @Column(name = "assignee_id", length = 50, nullable = false)
    private String assigneeId;

    /**
     * Stored beside assigneeId as a name copy, with no constraint keeping the two consistent.
     */
    @Column(name = "assignee_name", length = 100)
    private String assigneeName;
    
    /**
     * Date only, with no time of day, unlike completedAt.
     */
    @Column(name = "due_date")
    private LocalDate dueDate;
    
    /**
     * PENDING is used only when the builder gets no status; fromDomain always supplies one, so a
     * null domain status replaces the default.
     */
    @Column(name = "status", length = 20, nullable = false)
    @Builder.Default
    private String status = "PENDING";
    
    /**
     * MEDIUM follows the same builder-only default rule as status.
     */
    @Column(name = "priority", length = 20)
    @Builder.Default
    private String priority = "MEDIUM";
    
    /**
     * Null until complete() runs.
     */
    @Column(name = "completed_at")
    private LocalDateTime completedAt;
    
    // Domain 변환 메서드
    public Todo toDomain() {
        // BaseTimeEntity's updatedAt is exposed to the domain under the name lastModifiedAt.
        return Todo.builder()
                .todoId(todoId)
                .minutesId(minutesId)
                .meetingId(meetingId)
                .title(title)
                .description(description)
                .assigneeId(assigneeId)
                .assigneeName(assigneeName)
                .dueDate(dueDate)
                .status(status)
                .priority(priority)
                .createdAt(getCreatedAt())
                .lastModifiedAt(getUpdatedAt())
                .completedAt(completedAt)
                .build();
    }
    
    // Domain에서 Entity로 변환
    public static TodoEntity fromDomain(Todo todo) {
        // createdAt and lastModifiedAt from the domain are dropped here; the entity's inherited
        // values are used instead.
        return TodoEntity.builder()
                .todoId(todo.getTodoId())
                .minutesId(todo.getMinutesId())
                .meetingId(todo.getMeetingId())
                .title(todo.getTitle())
                .description(todo.getDescription())
                .assigneeId(todo.getAssigneeId())
                .assigneeName(todo.getAssigneeName())
                .dueDate(todo.getDueDate())
                .status(todo.getStatus())
                .priority(todo.getPriority())
                .completedAt(todo.getCompletedAt())
                .build();
    }
    
    // 비즈니스 메서드
    public void complete() {
        this.status = "COMPLETED";
        // A second call overwrites the first completion time.
        this.completedAt = LocalDateTime.now();
    }
}
