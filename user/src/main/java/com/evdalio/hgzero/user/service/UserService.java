/*
 * Declares the four authentication operations: login, refreshing an access token, logging out, and
 * validating a token.
 */
package com.evdalio.hgzero.user.service;

import com.evdalio.hgzero.user.dto.LoginRequest;
import com.evdalio.hgzero.user.dto.LoginResponse;
import com.evdalio.hgzero.user.dto.LogoutRequest;
import com.evdalio.hgzero.user.dto.RefreshTokenRequest;
import com.evdalio.hgzero.user.dto.RefreshTokenResponse;
import com.evdalio.hgzero.user.dto.TokenValidateResponse;

/**
 * 사용자 인증 서비스
 */
public interface UserService {

    LoginResponse login(LoginRequest request);

    RefreshTokenResponse refresh(RefreshTokenRequest request);

    /**
     * The user id comes in as its own argument, next to the request body.
     */
    void logout(LogoutRequest request, String userId);

    TokenValidateResponse validateToken(String token);
}
