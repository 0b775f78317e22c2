package com.evdalio.hgzero.meeting.biz.usecase.in.todo;

import com.evdalio.hgzero.meeting.biz.domain.Todo;

/**
 * Todo 완료 UseCase
 */
public interface CompleteTodoUseCase {

    /**
     * Todo 완료 처리
     */
    Todo completeTodo(String todoId);
}
