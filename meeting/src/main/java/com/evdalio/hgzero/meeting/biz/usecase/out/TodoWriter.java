package com.evdalio.hgzero.meeting.biz.usecase.out;

import com.evdalio.hgzero.meeting.biz.domain.Todo;

/**
 * Todo 정보 저장을 위한 Port (Output)
 */
public interface TodoWriter {

    /**
     * Todo 저장
     */
    Todo save(Todo todo);

    /**
     * Todo 삭제
     */
    void delete(String todoId);
}
