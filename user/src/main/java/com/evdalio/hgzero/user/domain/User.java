package com.evdalio.hgzero.user.domain;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 사용자 도메인 모델
 *
 * <p>사용자 정보를 나타내는 도메인 객체입니다.
 * 계정 잠금 관련 로직을 포함합니다.
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class User {

    /**
     * 사용자 ID
     */
    private String userId;

    /**
     * 사용자명
     */
    private String username;

    /**
     * 이메일
     */
    private String email;

    /**
     * 권한 (ADMIN, USER 등)
     */
    private String authority;

    /**
     * 계정 잠금 여부
     */
    private Boolean locked;

    /**
     * 실패한 로그인 시도 횟수
     */
    private Integer failedLoginAttempts;

    /**
     * 마지막 로그인 시간
     */
    private LocalDateTime lastLoginAt;

    /**
     * 계정 잠금 시간
     */
    private LocalDateTime lockedAt;

    /**
     * 계정 잠금 해제
     */
    public void unlock() {
        this.locked = false;
        this.failedLoginAttempts = 0;
        this.lockedAt = null;
    }

    /**
     * 로그인 실패 기록
     */
    public void recordLoginFailure() {
        // The counter keeps growing past 5. Every further failure while locked moves lockedAt
        // forward and restarts the 30-minute window.
        this.failedLoginAttempts++;

        // 5회 이상 실패 시 계정 잠금
        if (this.failedLoginAttempts >= 5) {
            this.locked = true;
            this.lockedAt = LocalDateTime.now();
        }
    }

    /**
     * 로그인 성공 기록
     */
    public void recordLoginSuccess() {
        // Resets the counter but does not clear locked or lockedAt.
        this.failedLoginAttempts = 0;
        this.lastLoginAt = LocalDateTime.now();
    }

    /**
     * 계정이 잠금 상태인지 확인
     *
     * @return 잠금 상태 여부
     */
    public boolean isLocked() {
        // A lock with no lockedAt is reported as unlocked.
        if (this.locked && this.lockedAt != null) {
            // 30분 이상 경과하면 자동 잠금 해제
            if (LocalDateTime.now().isAfter(this.lockedAt.plusMinutes(30))) {
                // This check changes state by clearing the lock fields, so the caller must persist
                // the object for the unlock to stick.
                this.unlock();
                return false;
            }
            return true;
        }
        return false;
    }
}
