/*
 * Reports the outcome of checking a token: validity and expiry flags, user fields and an error
 * message.
 */
package com.evdalio.hgzero.common.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * JWT 토큰 검증 DTO
 *
 * 토큰 검증 결과
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class JwtTokenVerifyDTO {
    private Boolean valid;
    private String userId;
    private String username;
    private String authority;
    /**
     * These are boxed Booleans, so they may be null as well as true or false, and unboxing them
     * needs a null check.
     */
    private Boolean expired;
    private String errorMessage;
}
