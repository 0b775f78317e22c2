package com.evdalio.hgzero.user.repository.entity;

import com.evdalio.hgzero.user.domain.User;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 사용자 엔티티 (계정 잠금 상태 보관)
 */
@Entity
@Table(name = "users")
@Getter
@Builder
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
public class UserEntity {

    @Id
    @Column(name = "user_id", length = 50)
    private String userId;

    @Column(name = "username", length = 100)
    private String username;

    @Column(name = "email", length = 255)
    private String email;

    @Column(name = "authority", length = 20)
    private String authority;

    /**
     * Builder.Default keeps builder-made entities unlocked with zero failures unless they are set
     * explicitly.
     */
    @Builder.Default
    @Column(name = "locked", nullable = false)
    private Boolean locked = false;

    @Builder.Default
    @Column(name = "failed_login_attempts", nullable = false)
    private Integer failedLoginAttempts = 0;

    @Column(name = "last_login_at")
    private LocalDateTime lastLoginAt;

    @Column(name = "locked_at")
    private LocalDateTime lockedAt;

    /**
     * This is the only method that clears the lock; recordLoginSuccess resets the counter but
     * leaves locked as it is.
     */
    public void unlock() {
        this.locked = false;
        this.failedLoginAttempts = 0;
        this.lockedAt = null;
    }

    /**
     * 5회 이상 실패 시 계정 잠금
     */
    public void recordLoginFailure() {
        // The counter keeps growing after the lock, so from the fifth failure on every further
        // failure sets locked again and moves lockedAt to the current time; for example, four
        // failures leave the account open and the fifth locks it.
        this.failedLoginAttempts++;
        if (this.failedLoginAttempts >= 5) {
            this.locked = true;
            this.lockedAt = LocalDateTime.now();
        }
    }

    public void recordLoginSuccess() {
        this.failedLoginAttempts = 0;
        this.lastLoginAt = LocalDateTime.now();
    }

    public User toDomain() {
        return User.builder()
                .userId(userId)
                .username(username)
                .email(email)
                .authority(authority)
                .locked(locked)
                .failedLoginAttempts(failedLoginAttempts)
                .lastLoginAt(lastLoginAt)
                .lockedAt(lockedAt)
                .build();
    }
}
