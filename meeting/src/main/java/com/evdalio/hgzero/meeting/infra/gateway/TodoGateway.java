package com.evdalio.hgzero.meeting.infra.gateway;

import com.evdalio.hgzero.meeting.biz.domain.Todo;
import com.evdalio.hgzero.meeting.biz.usecase.out.TodoReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.TodoWriter;
import com.evdalio.hgzero.meeting.infra.gateway.entity.TodoEntity;
import com.evdalio.hgzero.meeting.infra.gateway.repository.TodoJpaRepository;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 할일 Gateway 구현체
 * TodoReader, TodoWriter 인터페이스 구현
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class TodoGateway implements TodoReader, TodoWriter {

    /**
     * The single collaborator, set once through the constructor Lombok generates for final fields.
     */
    private final TodoJpaRepository todoJpaRepository;

    @Override
    public Optional<Todo> findById(String todoId) {
        // A missing id gives an empty Optional, because map runs only when an entity was found.
        return todoJpaRepository.findById(todoId)
            .map(TodoEntity::toDomain);
    }

    @Override
    public List<Todo> findByMeetingId(String meetingId) {
        // Each of the list lookups below keeps the repository's order and converts entity by
        // entity, so no match yields an empty list.
        return todoJpaRepository.findByMeetingId(meetingId)
            .stream()
            .map(TodoEntity::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<Todo> findByMinutesId(String minutesId) {
        return todoJpaRepository.findByMinutesId(minutesId)
            .stream()
            .map(TodoEntity::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<Todo> findByAssigneeId(String assigneeId) {
        return todoJpaRepository.findByAssigneeId(assigneeId)
            .stream()
            .map(TodoEntity::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<Todo> findByStatus(String status) {
        return todoJpaRepository.findByStatus(status)
            .stream()
            .map(TodoEntity::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<Todo> findByAssigneeIdAndStatus(String assigneeId, String status) {
        // Both criteria go to one repository query instead of filtering in memory here.
        return todoJpaRepository.findByAssigneeIdAndStatus(assigneeId, status)
            .stream()
            .map(TodoEntity::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<Todo> findByDueDate(LocalDate dueDate) {
        // The date is a LocalDate, so it carries no time of day or time zone into the query.
        return todoJpaRepository.findByDueDate(dueDate)
            .stream()
            .map(TodoEntity::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<Todo> findByDueDateBefore(LocalDate date) {
        // The cutoff date is handed over unchanged; how it compares with stored due dates depends
        // on the repository method.
        return todoJpaRepository.findByDueDateBefore(date)
            .stream()
            .map(TodoEntity::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<Todo> findByPriority(String priority) {
        return todoJpaRepository.findByPriority(priority)
            .stream()
            .map(TodoEntity::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<Todo> findByAssigneeIdAndDueDateBetween(String assigneeId, LocalDate startDate, LocalDate endDate) {
        // Both bounds are passed straight through; nothing here checks that startDate comes before
        // endDate.
        return todoJpaRepository.findByAssigneeIdAndDueDateBetween(assigneeId, startDate, endDate)
            .stream()
            .map(TodoEntity::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public Todo save(Todo todo) {
        TodoEntity entity = TodoEntity.fromDomain(todo);
        TodoEntity savedEntity = todoJpaRepository.save(entity);
        return savedEntity.toDomain();
    }

    @Override
    public void delete(String todoId) {
        todoJpaRepository.deleteById(todoId);
    }
}
