package com.evdalio.hgzero.meeting.biz.usecase.in.todo;

import com.evdalio.hgzero.meeting.biz.domain.Todo;

import java.time.LocalDate;

/**
 * Todo 수정 UseCase
 */
public interface UpdateTodoUseCase {

    /**
     * Todo 내용 수정
     */
    Todo updateTodo(UpdateTodoCommand command);

    /**
     * Todo 수정 커맨드
     */
    record UpdateTodoCommand(
        String todoId,
        String title,
        String description,
        String assigneeId,
        LocalDate dueDate,
        String priority,
        String assigneeName
    ) {}
}
