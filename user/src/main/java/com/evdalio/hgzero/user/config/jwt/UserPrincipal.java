package com.evdalio.hgzero.user.config.jwt;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Spring Security Principal 구현
 */
@Getter
@Builder
@AllArgsConstructor
public class UserPrincipal {

    /**
     * 사용자 ID
     */
    private final String userId;

    /**
     * 사용자명
     */
    private final String username;

    /**
     * 권한
     */
    private final String authority;

    /**
     * 사용자 ID 반환 (Principal name)
     */
    public String getName() {
        return userId;
    }

    /**
     * 관리자 권한 여부
     */
    public boolean isAdmin() {
        // Exact, case-sensitive match, so a value like "admin" does not count as admin.
        return "ADMIN".equals(authority);
    }

    /**
     * 일반 사용자 권한 여부
     */
    public boolean isUser() {
        // A null authority counts as a regular user, so only an explicit non-USER value is treated
        // otherwise.
        return "USER".equals(authority) || authority == null;
    }
}
