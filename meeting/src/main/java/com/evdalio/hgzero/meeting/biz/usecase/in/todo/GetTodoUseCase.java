package com.evdalio.hgzero.meeting.biz.usecase.in.todo;

import com.evdalio.hgzero.meeting.biz.domain.Todo;

import java.time.LocalDate;
import java.util.List;

/**
 * Todo 조회 UseCase
 */
public interface GetTodoUseCase {

    /**
     * Todo ID로 조회
     */
    Todo getTodo(String todoId);

    /**
     * Todo 목록 조회 (회의별)
     */
    List<Todo> getTodosByMeeting(String meetingId);

    /**
     * Todo 목록 조회 (회의록별)
     */
    List<Todo> getTodosByMinutes(String minutesId);

    /**
     * Todo 목록 조회 (담당자별)
     */
    List<Todo> getTodosByAssignee(String assigneeId);

    /**
     * Todo 목록 조회 (담당자별, 상태별)
     */
    List<Todo> getTodosByAssigneeAndStatus(String assigneeId, String status);

    /**
     * Todo 목록 조회 (담당자별, 마감일 범위별)
     */
    List<Todo> getTodosByAssigneeAndDueDateRange(String assigneeId, LocalDate startDate, LocalDate endDate);
}
