/*
 * Carries the refresh token sent to obtain a new access token.
 */
package com.evdalio.hgzero.user.dto;

import jakarta.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 토큰 갱신 요청 DTO
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RefreshTokenRequest {

    /**
     * Whitespace-only tokens also fail, so the refresh endpoint rejects them before the service
     * runs.
     */
    @NotBlank(message = "Refresh Token은 필수입니다.")
    private String refreshToken;
}
