package com.evdalio.hgzero.meeting.biz.usecase.in.todo;

import com.evdalio.hgzero.meeting.biz.domain.Todo;

/**
 * Todo 취소 UseCase
 */
public interface CancelTodoUseCase {

    /**
     * Todo 취소
     */
    Todo cancelTodo(String todoId);
}
