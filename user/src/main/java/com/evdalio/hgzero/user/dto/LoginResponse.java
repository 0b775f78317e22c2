package com.evdalio.hgzero.user.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 로그인 응답 DTO
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LoginResponse {

    /**
     * JWT Access Token
     */
    private String accessToken;

    /**
     * JWT Refresh Token
     */
    private String refreshToken;

    /**
     * 토큰 타입 (Bearer)
     */
    @Builder.Default
    private String tokenType = "Bearer";

    /**
     * Access Token 만료 시간
     */
    private Long accessTokenValidity;

    /**
     * Refresh Token 만료 시간
     */
    private Long refreshTokenValidity;

    /**
     * 사용자 정보
     */
    private UserInfo user;

    /**
     * 사용자 정보
     */
    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class UserInfo {
        /**
         * Only these four user fields are returned. Lock state, failure count and login timestamps
         * never leave the service in this response.
         */
        private String userId;
        private String username;
        private String email;
        private String authority;
    }
}
