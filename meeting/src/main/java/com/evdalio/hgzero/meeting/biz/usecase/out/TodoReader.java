package com.evdalio.hgzero.meeting.biz.usecase.out;

import com.evdalio.hgzero.meeting.biz.domain.Todo;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

/**
 * Todo 정보 조회를 위한 Port (Output)
 */
public interface TodoReader {

    /**
     * Todo ID로 조회
     */
    Optional<Todo> findById(String id);

    /**
     * 회의별 Todo 목록 조회
     */
    List<Todo> findByMeetingId(String meetingId);

    /**
     * 회의록별 Todo 목록 조회
     */
    List<Todo> findByMinutesId(String minutesId);

    /**
     * 담당자별 Todo 목록 조회
     */
    List<Todo> findByAssigneeId(String assigneeId);

    /**
     * 상태별 Todo 목록 조회
     */
    List<Todo> findByStatus(String status);

    /**
     * 담당자별 특정 상태 Todo 목록 조회
     */
    List<Todo> findByAssigneeIdAndStatus(String assigneeId, String status);

    /**
     * 마감일별 Todo 목록 조회
     */
    List<Todo> findByDueDate(LocalDate dueDate);

    /**
     * 특정 날짜 이전 Todo 목록 조회
     */
    List<Todo> findByDueDateBefore(LocalDate date);

    /**
     * 우선순위별 Todo 목록 조회
     */
    List<Todo> findByPriority(String priority);

    /**
     * 담당자별 마감일 범위 Todo 목록 조회
     */
    List<Todo> findByAssigneeIdAndDueDateBetween(String assigneeId, LocalDate startDate, LocalDate endDate);
}
