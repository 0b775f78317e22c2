/*
 * Carries the outcome of a token check: validity and expiry flags, an error message, and the
 * identity fields read from the token's claims.
 */
package com.evdalio.hgzero.user.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 토큰 검증 응답 DTO
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TokenValidateResponse {

    private Boolean valid;
    private Boolean expired;
    private String errorMessage;
    private String userId;
    private String username;
    private String email;
    private String authority;
}
