package com.evdalio.hgzero.meeting.biz.service;

import com.evdalio.hgzero.common.exception.BusinessException;
import com.evdalio.hgzero.common.exception.ErrorCode;
import com.evdalio.hgzero.meeting.biz.domain.Meeting;
import com.evdalio.hgzero.meeting.biz.domain.Minutes;
import com.evdalio.hgzero.meeting.biz.domain.Todo;
import com.evdalio.hgzero.meeting.biz.dto.TodoDTO;
import com.evdalio.hgzero.meeting.biz.usecase.in.todo.CancelTodoUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.todo.CompleteTodoUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.todo.CreateTodoUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.todo.GetTodoUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.todo.UpdateTodoUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.out.MeetingReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.MinutesReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.TodoReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.TodoWriter;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.support.MutableSortDefinition;
import org.springframework.beans.support.PropertyComparator;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class TodoService implements 
        CreateTodoUseCase, 
        UpdateTodoUseCase, 
        CompleteTodoUseCase, 
        CancelTodoUseCase, 
        GetTodoUseCase {

    private final TodoReader todoReader;
    private final TodoWriter todoWriter;
    /**
     * Used in two places: at creation, to find the meeting id when the command has none, and in
     * DTO conversion, for minutes titles.
     */
    private final MinutesReader minutesReader;
    /**
     * Only DTO conversion uses this, to fill the meeting title.
     */
    private final MeetingReader meetingReader;

    @Override
    @Transactional
    public Todo createTodo(CreateTodoCommand command) {
        log.info("Creating todo: {}", command.title());

        // A random UUID string is assigned as the id before saving.
        String todoId = UUID.randomUUID().toString();

        // The command's meetingId wins when present. Otherwise the minutes are loaded by minutesId
        // and their meeting id is used, and missing minutes throw ENTITY_NOT_FOUND before anything
        // is saved. Status always starts as PENDING, and a null priority becomes MEDIUM.
        Todo todo = Todo.builder()
                .todoId(todoId)
                .minutesId(command.minutesId())
                .meetingId(command.meetingId() != null ? command.meetingId()
                        : minutesReader.findById(command.minutesId())
                            .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND)).getMeetingId())
                .title(command.title())
                .description(command.description())
                .assigneeId(command.assigneeId())
                .assigneeName(command.assigneeName())
                .dueDate(command.dueDate())
                .status("PENDING")
                .priority(command.priority() != null ? command.priority() : "MEDIUM")
                .build();

        // The writer's result is returned rather than the built object, so callers see whatever
        // the writer hands back.
        Todo savedTodo = todoWriter.save(todo);
        log.info("Todo created successfully: {}", savedTodo.getTodoId());

        return savedTodo;
    }

    @Override
    @Transactional
    public Todo updateTodo(UpdateTodoCommand command) {
        log.info("Updating todo: {}", command.todoId());

        // The lookup runs before the status check, so an unknown id gives ENTITY_NOT_FOUND rather
        // than INVALID_INPUT_VALUE.
        Todo todo = todoReader.findById(command.todoId())
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));

        if ("COMPLETED".equals(todo.getStatus()) || "CANCELLED".equals(todo.getStatus())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }

        todo.update(command.title(), command.description(), command.assigneeId(), command.assigneeName(),
                   command.dueDate(), command.priority());

        Todo updatedTodo = todoWriter.save(todo);
        log.info("Todo updated successfully: {}", command.todoId());

        return updatedTodo;
    }

    @Override
    @Transactional
    public Todo completeTodo(String todoId) {
        log.info("Completing todo: {}", todoId);

        Todo todo = todoReader.findById(todoId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));

        if ("COMPLETED".equals(todo.getStatus()) || "CANCELLED".equals(todo.getStatus())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }

        todo.complete();

        Todo completedTodo = todoWriter.save(todo);
        log.info("Todo completed successfully: {}", todoId);

        return completedTodo;
    }

    @Override
    @Transactional
    public Todo cancelTodo(String todoId) {
        log.info("Cancelling todo: {}", todoId);

        Todo todo = todoReader.findById(todoId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));

        if ("COMPLETED".equals(todo.getStatus()) || "CANCELLED".equals(todo.getStatus())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }

        todo.cancel();

        Todo cancelledTodo = todoWriter.save(todo);
        log.info("Todo cancelled successfully: {}", todoId);

        return cancelledTodo;
    }

    @Override
    @Transactional(readOnly = true)
    public Todo getTodo(String todoId) {
        log.debug("Getting todo: {}", todoId);

        // An unknown id throws ENTITY_NOT_FOUND instead of returning null.
        return todoReader.findById(todoId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
    }

    @Override
    @Transactional(readOnly = true)
    public List<Todo> getTodosByMeeting(String meetingId) {
        log.debug("Getting todos by meeting: {}", meetingId);

        return todoReader.findByMeetingId(meetingId);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Todo> getTodosByMinutes(String minutesId) {
        log.debug("Getting todos by minutes: {}", minutesId);

        return todoReader.findByMinutesId(minutesId);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Todo> getTodosByAssignee(String assigneeId) {
        log.debug("Getting todos by assignee: {}", assigneeId);

        return todoReader.findByAssigneeId(assigneeId);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Todo> getTodosByAssigneeAndStatus(String assigneeId, String status) {
        log.debug("Getting todos by assignee: {} and status: {}", assigneeId, status);

        return todoReader.findByAssigneeIdAndStatus(assigneeId, status);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Todo> getTodosByAssigneeAndDueDateRange(String assigneeId, LocalDate startDate, LocalDate endDate) {
        log.debug("Getting todos by assignee: {} and due date range: {} ~ {}", assigneeId, startDate, endDate);

        return todoReader.findByAssigneeIdAndDueDateBetween(assigneeId, startDate, endDate);
    }

    /**
     * Todo 목록 조회 (페이징 및 필터링, DTO 반환)
     */
    @Transactional(readOnly = true)
    public Page<TodoDTO> getTodoListByAssigneeId(String assigneeId, String status, Pageable pageable) {
        log.debug("Getting todo list by assigneeId: {}, status: {}", assigneeId, status);

        // status가 있으면 assignee와 status로, 없으면 assignee로만 조회
        List<Todo> todoList;
        // A null status and an empty status are treated the same.
        if (status != null && !status.isEmpty()) {
            todoList = todoReader.findByAssigneeIdAndStatus(assigneeId, status);
        } else {
            todoList = todoReader.findByAssigneeId(assigneeId);
        }

        List<TodoDTO> todoDTOList = todoList.stream()
                .map(this::convertToTodoDTO)
                .collect(Collectors.toList());
        pageable.getSort().forEach(order -> PropertyComparator.sort(todoDTOList,
                new MutableSortDefinition(order.getProperty(), order.isIgnoreCase(), order.isAscending())));

        // 수동 페이징 처리
        int start = (int) Math.min(pageable.getOffset(), todoDTOList.size());
        // Both bounds are clamped to the list size. With 25 items and page size 10, offset 20
        // gives start 20 and end 25, which is five items. Offset 40 gives start 25 and end 25,
        // which is an empty page instead of an exception.
        int end = Math.min(start + pageable.getPageSize(), todoDTOList.size());
        List<TodoDTO> pageContent = todoDTOList.subList(start, end);

        // The total is the full filtered count, so page numbers stay correct even though only one
        // slice is returned.
        return new PageImpl<>(pageContent, pageable, todoDTOList.size());
    }

    /**
     * Todo Entity를 Todo DTO로 변환
     */
    private TodoDTO convertToTodoDTO(Todo todo) {
        return TodoDTO.builder()
                .todoId(todo.getTodoId())
                .minutesId(todo.getMinutesId())
                .content(todo.getDescription()) // content 필드에 description 사용
                .assignee(todo.getAssigneeId()) // assignee에 ID 사용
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
                .assigneeName(todo.getAssigneeName())
                .completedBy(todo.getCompletedBy())
                .minutesTitle(minutesReader.findById(todo.getMinutesId()).map(Minutes::getTitle).orElse(null))
                .meetingId(todo.getMeetingId())
                .meetingTitle(meetingReader.findById(todo.getMeetingId()).map(Meeting::getTitle).orElse(null))
                .build();
    }
}
