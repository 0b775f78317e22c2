package com.evdalio.hgzero.notification.repository;

import com.evdalio.hgzero.notification.domain.NotificationRecipient;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 알림 수신자 Repository
 * 
 * 알림 수신자 정보에 대한 CRUD 및 쿼리 기능 제공
 * 
 * JPA 메소드 네이밍 규칙을 활용하여 다양한 쿼리 지원:
 * - 알림 ID별 수신자 조회
 * - 재시도 대상 수신자 조회
 * - 이메일/사용자별 수신자 조회
 * - 상태별 수신자 조회
 * 
 * @see NotificationRecipient 해당 Repository가 관리하는 엔티티
 */
@Repository
public interface NotificationRecipientRepository extends JpaRepository<NotificationRecipient, String> {

    /**
     * 알림 ID로 수신자 목록 조회
     * 
     * @param notificationId 알림 ID
     * @return 해당 알림의 수신자 목록
     */
    @Query("SELECT nr FROM NotificationRecipient nr WHERE nr.notification.notificationId = :notificationId")
    List<NotificationRecipient> findByNotificationId(@Param("notificationId") String notificationId);

    /**
     * 실패한 수신자 중 재시도 대상 조회
     * 
     * @param status      수신자 상태 (FAILED 등)
     * @param nextRetryAt 다음 재시도 시각 (이 시간 이전)
     * @return 재시도 대상 수신자 목록
     */
    List<NotificationRecipient> findByStatusAndNextRetryAtBefore(
            NotificationRecipient.RecipientStatus status,
            LocalDateTime nextRetryAt);

    /**
     * 이메일 주소별 수신자 조회
     * 
     * @param recipientEmail 수신자 이메일 주소
     * @return 해당 이메일의 수신자 목록
     */
    List<NotificationRecipient> findByRecipientEmail(String recipientEmail);

    /**
     * 사용자 ID별 수신자 조회
     * 
     * @param recipientUserId 수신자 사용자 ID
     * @return 해당 사용자의 수신자 목록
     */
    List<NotificationRecipient> findByRecipientUserId(String recipientUserId);

    /**
     * 상태별 수신자 조회
     * 
     * @param status 수신자 상태
     * @return 해당 상태의 수신자 목록
     */
    List<NotificationRecipient> findByStatus(NotificationRecipient.RecipientStatus status);

    /**
     * 재시도 횟수가 높은 수신자 조회
     * 
     * @param minRetryCount 최소 재시도 횟수 (이상)
     * @return 재시도 횟수가 높은 수신자 목록
     */
    @Query("SELECT nr FROM NotificationRecipient nr WHERE nr.retryCount >= :minRetryCount")
    List<NotificationRecipient> findRecipientsWithHighRetryCount(@Param("minRetryCount") int minRetryCount);

    /**
     * 특정 기간 내 실패한 수신자 조회
     * 
     * @param status    수신자 상태 (FAILED 등)
     * @param startDate 시작 날짜
     * @param endDate   종료 날짜
     * @return 해당 기간 내 실패한 수신자 목록
     */
    @Query("SELECT nr FROM NotificationRecipient nr WHERE nr.status = :status AND nr.createdAt BETWEEN :startDate AND :endDate")
    List<NotificationRecipient> findFailedRecipientsByPeriod(
            @Param("status") NotificationRecipient.RecipientStatus status,
            @Param("startDate") LocalDateTime startDate,
            @Param("endDate") LocalDateTime endDate);

    /**
     * 특정 알림의 수신자 상태별 카운트
     * 
     * @param notificationId 알림 ID
     * @param status         수신자 상태
     * @return 해당 상태의 수신자 수
     */
    @Query("SELECT COUNT(nr) FROM NotificationRecipient nr WHERE nr.notification.notificationId = :notificationId AND nr.status = :status")
    long countByNotificationIdAndStatus(
            @Param("notificationId") String notificationId,
            @Param("status") NotificationRecipient.RecipientStatus status);

    /**
     * 사용자별 수신한 알림 수 조회
     * 
     * @param recipientUserId 사용자 ID
     * @param status          수신자 상태
     * @return 해당 사용자의 수신자 수
     */
    long countByRecipientUserIdAndStatus(String recipientUserId, NotificationRecipient.RecipientStatus status);
}
