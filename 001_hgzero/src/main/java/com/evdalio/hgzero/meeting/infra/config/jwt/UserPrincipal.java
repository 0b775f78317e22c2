package com.evdalio.hgzero.meeting.infra.config.jwt;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * 사용자 Principal 클래스
 *
 * Spring Security에서 사용할 사용자 정보를 담는 클래스입니다.
 * JWT 토큰에서 추출한 사용자 정보를 저장합니다.
 *
 */
@Getter
@Builder
@AllArgsConstructor
public class UserPrincipal {

    /**
     * 사용자 고유 식별자
     */
    private final String userId;

    /**
     * 사용자명
     */
    private final String username;

    /**
     * 사용자 권한 (USER, ADMIN 등)
     */
    private final String authority;

    /**
     * 사용자 이름으로 사용자 ID 반환
     *
     * @return 사용자 ID
     */
    public String getName() {
        return userId;
    }

    /**
     * 관리자 권한 확인
     *
     * @return 관리자인 경우 true
     */
    public boolean isAdmin() {
        return "ADMIN".equals(authority);
    }

    /**
     * 일반 사용자 권한 확인
     *
     * @return 일반 사용자이거나 권한이 없는 경우 true
     */
    public boolean isUser() {
        return "USER".equals(authority) || authority == null;
    }
}
