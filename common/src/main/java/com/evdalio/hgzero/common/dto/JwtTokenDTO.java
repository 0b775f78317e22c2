/*
 * Holds an issued access and refresh token pair with their validity values.
 */
package com.evdalio.hgzero.common.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * JWT 토큰 DTO
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class JwtTokenDTO {
    private String accessToken;
    private String refreshToken;
    private Long accessTokenValidity;
    private Long refreshTokenValidity;

    /**
     * The builder fills "Bearer" unless tokenType is set; the all-args constructor stores whatever
     * it is passed.
     */
    @Builder.Default
    private String tokenType = "Bearer";
}
