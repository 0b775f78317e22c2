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

    /**
     * The id is assigned by the caller, not generated, so it must be present before the entity is
     * saved.
     */
    @Id
    @Column(name = "todo_id", length = 50)
    private String todoId;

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

    @Column(name = "due_date")
    private LocalDate dueDate;

    /**
     * PENDING and MEDIUM apply only when the builder leaves these fields unset. fromDomain always
     * sets both, so the domain's values replace them.
     */
    @Column(name = "status", length = 20, nullable = false)
    @Builder.Default
    private String status = "PENDING";

    @Column(name = "priority", length = 20)
    @Builder.Default
    private String priority = "MEDIUM";

    @Column(name = "completed_at")
    private LocalDateTime completedAt;

    /**
     * 엔티티를 Domain으로 변환
     */
    public Todo toDomain() {
        return Todo.builder()
                .todoId(this.todoId)
                .minutesId(this.minutesId)
                .meetingId(this.meetingId)
                .title(this.title)
                .description(this.description)
                .assigneeId(this.assigneeId)
                .dueDate(this.dueDate)
                .status(this.status)
                .priority(this.priority)
                .completedAt(this.completedAt)
                .build();
    }

    /**
     * Domain을 엔티티로 변환
     */
    public static TodoEntity fromDomain(Todo todo) {
        return TodoEntity.builder()
                .todoId(todo.getTodoId())
                .minutesId(todo.getMinutesId())
                .meetingId(todo.getMeetingId())
                .title(todo.getTitle())
                .description(todo.getDescription())
                .assigneeId(todo.getAssigneeId())
                .dueDate(todo.getDueDate())
                .status(todo.getStatus())
                .priority(todo.getPriority())
                .completedAt(todo.getCompletedAt())
                .build();
    }

    /**
     * 상태 변경 (완료 처리)
     */
    public void complete() {
        // Status and completion time are set together. now() reads the server's local clock, and
        // calling complete again overwrites the earlier time.
        this.status = "COMPLETED";
        this.completedAt = LocalDateTime.now();
    }
}
