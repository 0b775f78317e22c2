package com.evdalio.hgzero.notification.repository;

import com.evdalio.hgzero.notification.domain.Notification;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 알림 Repository
 * 
 * 알림 이력에 대한 CRUD 및 쿼리 기능 제공
 * 
 * JPA 메소드 네이밍 규칙을 활용하여 다양한 쿼리 지원:
 * - eventId별 알림 조회
 * - referenceId별 알림 조회
 * - 상태별 알림 조회
 * - 기간별 알림 조회
 * 
 * @see Notification 해당 Repository가 관리하는 엔티티
 */
@Repository
public interface NotificationRepository extends JpaRepository<Notification, String> {

       /**
        * 이벤트 ID로 알림 조회
        * 
        * @param eventId Azure Event Hub 이벤트 ID
        * @return 해당 이벤트로 생성된 알림 (없을 경우 empty)
        */
       Optional<Notification> findByEventId(String eventId);

       /**
        * 참조 ID로 알림 목록 조회
        * 
        * @param referenceId   비즈니스 참조 ID
        * @param referenceType 참조 타입
        * @return 해당 참조로 생성된 알림 목록
        */
       List<Notification> findByReferenceIdAndReferenceType(String referenceId,
              Notification.ReferenceType referenceType);

       /**
        * 상태별 알림 조회
        * 
        * @param statuses 알림 상태 목록 (FAILED, PARTIALLY_FAILED 등)
        * @return 해당 상태의 알림 목록
        */
       List<Notification> findByStatusIn(List<Notification.NotificationStatus> statuses);

       /**
        * 기간별 알림 조회
        * 
        * @param startDate 시작 날짜
        * @param endDate   종료 날짜
        * @return 해당 기간 내 생성된 알림 목록
        */
       List<Notification> findByCreatedAtBetween(LocalDateTime startDate, LocalDateTime endDate);

       /**
        * 알림 유형별 조회
        * 
        * @param notificationType 알림 유형 (INVITATION 등)
        * @return 해당 유형의 알림 목록
        */
       List<Notification> findByNotificationType(Notification.NotificationType notificationType);

       /**
        * 채널별 조회
        * 
        * @param channel 알림 채널 (EMAIL 등)
        * @return 해당 채널의 알림 목록
        */
       List<Notification> findByChannel(Notification.NotificationChannel channel);

       /**
        * 실패 횟수가 기준 이상인 알림 조회
        * 
        * @param minFailedCount 최소 실패 횟수
        * @return 실패 횟수가 기준 이상인 알림 목록
        */
       @Query("SELECT n FROM Notification n WHERE n.failedCount >= :minFailedCount")
       List<Notification> findNotificationsWithHighFailureRate(@Param("minFailedCount") int minFailedCount);

       /**
        * 중복 이벤트 확인
        * 
        * @param eventId Azure Event Hub 이벤트 ID
        * @return 해당 이벤트로 이미 생성된 알림 존재 여부
        */
       boolean existsByEventId(String eventId);

       /**
        * 특정 기간 내 상태별 알림 수 조회
        * 
        * @param status    알림 상태
        * @param startDate 시작 날짜
        * @param endDate   종료 날짜
        * @return 해당 조건의 알림 수
        */
       @Query("SELECT COUNT(n) FROM Notification n WHERE n.status = :status AND n.createdAt BETWEEN :startDate AND :endDate")
       long countByStatusAndCreatedAtBetween(@Param("status") Notification.NotificationStatus status,
                     @Param("startDate") LocalDateTime startDate,
                     @Param("endDate") LocalDateTime endDate);
}
