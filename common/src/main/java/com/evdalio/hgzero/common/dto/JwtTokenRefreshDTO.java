/*
 * Holds a refresh token and an access token with the access token's validity; unlike JwtTokenDTO
 * it has no refresh-token validity.
 */
package com.evdalio.hgzero.common.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * JWT 토큰 갱신 DTO
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class JwtTokenRefreshDTO {
    private String refreshToken;
    private String accessToken;
    private Long accessTokenValidity;

    /**
     * The builder defaults this to "Bearer" when tokenType is not set.
     */
    @Builder.Default
    private String tokenType = "Bearer";
}
