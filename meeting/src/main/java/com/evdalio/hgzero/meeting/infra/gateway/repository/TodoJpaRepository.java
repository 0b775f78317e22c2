package com.evdalio.hgzero.meeting.infra.gateway.repository;

import com.evdalio.hgzero.meeting.infra.gateway.entity.TodoEntity;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * 할일 JPA Repository
 */
@Repository
public interface TodoJpaRepository extends JpaRepository<TodoEntity, String> {

    /**
     * 회의 ID로 할일 목록 조회
     *
     * @param meetingId 회의 ID
     * @return 할일 엔티티 목록
     */
    List<TodoEntity> findByMeetingId(String meetingId);

    /**
     * 회의록 ID로 할일 목록 조회
     *
     * @param minutesId 회의록 ID
     * @return 할일 엔티티 목록
     */
    List<TodoEntity> findByMinutesId(String minutesId);

    /**
     * 담당자 ID로 할일 목록 조회
     *
     * @param assigneeId 담당자 ID
     * @return 할일 엔티티 목록
     */
    List<TodoEntity> findByAssigneeId(String assigneeId);

    /**
     * 할일 상태로 조회
     *
     * @param status 할일 상태
     * @return 할일 엔티티 목록
     */
    List<TodoEntity> findByStatus(String status);

    /**
     * 담당자 ID와 상태로 할일 조회
     *
     * @param assigneeId 담당자 ID
     * @param status 할일 상태
     * @return 할일 엔티티 목록
     */
    List<TodoEntity> findByAssigneeIdAndStatus(String assigneeId, String status);

    /**
     * 마감일로 할일 조회
     *
     * @param dueDate 마감일
     * @return 할일 엔티티 목록
     */
    List<TodoEntity> findByDueDate(LocalDate dueDate);

    /**
     * 마감일이 지난 할일 조회
     *
     * @param dueDate 기준 날짜
     * @return 할일 엔티티 목록
     */
    List<TodoEntity> findByDueDateBefore(LocalDate dueDate);

    /**
     * 우선순위로 할일 조회
     *
     * @param priority 우선순위
     * @return 할일 엔티티 목록
     */
    List<TodoEntity> findByPriority(String priority);

    /**
     * 담당자와 마감일 범위로 할일 조회
     *
     * @param assigneeId 담당자 ID
     * @param startDate 시작일
     * @param endDate 종료일
     * @return 할일 엔티티 목록
     */
    List<TodoEntity> findByAssigneeIdAndDueDateBetween(String assigneeId, LocalDate startDate, LocalDate endDate);
}
