package com.evdalio.hgzero.notification.repository;

import com.evdalio.hgzero.notification.domain.NotificationSetting;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 알림 설정 Repository
 * 
 * 사용자별 알림 설정 정보에 대한 CRUD 및 쿼리 기능 제공
 * 
 * 주요 기능:
 * - 사용자별 알림 설정 조회
 * - 채널별 수신 설정 필터링
 * - 알림 타입별 설정 조회
 * - 수신 불가 사용자 조회
 * 
 * @see NotificationSetting 해당 Repository가 관리하는 엔티티
 */
@Repository
public interface NotificationSettingRepository extends JpaRepository<NotificationSetting, String> {

       /**
        * 사용자 ID로 알림 설정 조회
        * 
        * @param userId 사용자 ID
        * @return 해당 사용자의 알림 설정 (없을 경우 empty)
        */
       Optional<NotificationSetting> findByUserId(String userId);

       /**
        * 사용자 ID 존재 여부 확인
        * 
        * @param userId 사용자 ID
        * @return 해당 사용자의 알림 설정 존재 여부
        */
       boolean existsByUserId(String userId);

       /**
        * 이메일 수신 활성화된 사용자 조회
        * 
        * @param emailEnabled 이메일 수신 여부
        * @return 이메일 수신 설정별 사용자 목록
        */
       List<NotificationSetting> findByEmailEnabled(boolean emailEnabled);

       /**
        * SMS 수신 활성화된 사용자 조회
        * 
        * @param smsEnabled SMS 수신 여부
        * @return SMS 수신 설정별 사용자 목록
        */
       List<NotificationSetting> findBySmsEnabled(boolean smsEnabled);

       /**
        * 푸시 알림 수신 활성화된 사용자 조회
        * 
        * @param pushEnabled 푸시 알림 수신 여부
        * @return 푸시 알림 수신 설정별 사용자 목록
        */
       List<NotificationSetting> findByPushEnabled(boolean pushEnabled);

       /**
        * 방해 금지 모드 사용자 조회
        * 
        * @param dndEnabled 방해 금지 모드 활성화 여부
        * @return 방해 금지 모드 설정별 사용자 목록
        */
       List<NotificationSetting> findByDndEnabled(boolean dndEnabled);

       /**
        * 초대 알림 설정별 사용자 수 조회
        * 
        * @param invitationEnabled 초대 알림 활성화 여부
        * @return 설정 조건에 맞는 사용자 수
        */
       long countByInvitationEnabled(boolean invitationEnabled);

       /**
        * Todo 알림이 활성화된 사용자 수 조회
        * 
        * @param todoAssignedEnabled Todo 할당 알림 활성화 여부
        * @return 설정 조건에 맞는 사용자 수
        */
       long countByTodoAssignedEnabled(boolean todoAssignedEnabled);

       /**
        * 이메일과 회의 초대 알림이 모두 활성화된 사용자 조회
        * 회의 초대 알림을 이메일로 받는 사용자만 필터링
        * 
        * @param emailEnabled      이메일 수신 여부
        * @param invitationEnabled 초대 알림 수신 여부
        * @return 회의 초대 이메일 수신 사용자 목록
        */
       List<NotificationSetting> findByEmailEnabledAndInvitationEnabled(boolean emailEnabled,
                     boolean invitationEnabled);

       /**
        * 이메일과 Todo 알림이 모두 활성화된 사용자 조회
        * Todo 알림을 이메일로 받는 사용자만 필터링
        * 
        * @param emailEnabled       이메일 수신 여부
        * @param todoAssignedEnabled Todo 할당 알림 수신 여부
        * @return Todo 이메일 수신 사용자 목록
        */
       List<NotificationSetting> findByEmailEnabledAndTodoAssignedEnabled(boolean emailEnabled,
                     boolean todoAssignedEnabled);

       /**
        * 특정 채널이 모두 비활성화된 사용자 조회
        * 알림 수신이 불가능한 사용자 식별용
        * 
        * @param emailEnabled 이메일 수신 여부
        * @param smsEnabled   SMS 수신 여부
        * @param pushEnabled  푸시 알림 수신 여부
        * @return 모든 채널이 비활성화된 사용자 목록
        */
       @Query("SELECT ns FROM NotificationSetting ns WHERE ns.emailEnabled = :emailEnabled " +
                     "AND ns.smsEnabled = :smsEnabled AND ns.pushEnabled = :pushEnabled")
       List<NotificationSetting> findUsersWithAllChannelsDisabled(
                     @Param("emailEnabled") boolean emailEnabled,
                     @Param("smsEnabled") boolean smsEnabled,
                     @Param("pushEnabled") boolean pushEnabled);
}
