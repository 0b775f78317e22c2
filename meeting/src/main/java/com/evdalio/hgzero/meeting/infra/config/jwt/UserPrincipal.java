package com.evdalio.hgzero.meeting.infra.config.jwt;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * 사용자 정보를 담고 있는 Principal 클래스
 */
@Getter
@Builder
@AllArgsConstructor
public class UserPrincipal {

    private final String userId;
    private final String username;
    private final String email;
    private final String authority;
    
    /**
     * Principal 이름 반환 (userId)
     */
    public String getName() {
        return userId;
    }
    
    /**
     * 관리자 권한 확인
     */
    public boolean isAdmin() {
        return "ADMIN".equals(authority);
    }
    
    /**
     * 사용자 권한 확인
     */
    public boolean isUser() {
        return "USER".equals(authority) || authority == null;
    }
}
