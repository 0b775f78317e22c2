package com.evdalio.hgzero.user.controller;

import com.evdalio.hgzero.common.dto.ApiResponse;
import com.evdalio.hgzero.common.exception.BusinessException;
import com.evdalio.hgzero.common.exception.ErrorCode;
import com.evdalio.hgzero.user.config.jwt.UserPrincipal;
import com.evdalio.hgzero.user.dto.LoginRequest;
import com.evdalio.hgzero.user.dto.LoginResponse;
import com.evdalio.hgzero.user.dto.LogoutRequest;
import com.evdalio.hgzero.user.dto.RefreshTokenRequest;
import com.evdalio.hgzero.user.dto.RefreshTokenResponse;
import com.evdalio.hgzero.user.dto.TokenValidateResponse;
import com.evdalio.hgzero.user.service.UserService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 사용자 인증 컨트롤러
 *
 * <p>사용자 로그인, 토큰 갱신, 로그아웃, 토큰 검증 API를 제공합니다.
 */
@Slf4j
@RestController
@RequestMapping("/api/v1/auth")
@RequiredArgsConstructor
@Tag(name = "User Authentication", description = "사용자 인증 API")
public class UserController {

    private final UserService userService;

    /**
     * 사용자 로그인
     *
     * <p>LDAP 인증 수행 후 JWT Access Token과 Refresh Token을 발급합니다.
     *
     * @param request 로그인 요청 (사용자 ID, 비밀번호)
     * @return 로그인 응답 (토큰 및 사용자 정보)
     */
    @PostMapping("/login")
    @Operation(
            summary = "사용자 로그인",
            description = "LDAP 인증 수행 후 JWT Access Token과 Refresh Token을 발급합니다."
    )
    public ResponseEntity<ApiResponse<LoginResponse>> login(@Valid @RequestBody LoginRequest request) {
        // Only the user ID is logged; the password in the same request is never written out.
        log.info("로그인 요청: userId={}", request.getUserId());

        LoginResponse response = userService.login(request);

        return ResponseEntity.ok(ApiResponse.success("로그인 성공", response));
    }

    /**
     * Access Token 갱신
     *
     * <p>Refresh Token을 사용하여 새로운 Access Token을 발급합니다.
     *
     * @param request Refresh Token
     * @return 새로운 Access Token
     */
    @PostMapping("/refresh")
    @Operation(
            summary = "Access Token 갱신",
            description = "Refresh Token을 사용하여 새로운 Access Token을 발급합니다."
    )
    public ResponseEntity<ApiResponse<RefreshTokenResponse>> refresh(
            @Valid @RequestBody RefreshTokenRequest request) {
        // The refresh token is deliberately left out of the log.
        log.info("토큰 갱신 요청");

        RefreshTokenResponse response = userService.refresh(request);

        return ResponseEntity.ok(ApiResponse.success("토큰 갱신 성공", response));
    }

    /**
     * 로그아웃
     *
     * <p>Refresh Token을 삭제하고 로그아웃합니다.
     *
     * @param userPrincipal 사용자 Principal
     * @param request 로그아웃 요청 (선택사항)
     * @return 로그아웃 성공 메시지
     */
    @PostMapping("/logout")
    @Operation(
            summary = "로그아웃",
            description = "Refresh Token을 삭제하고 로그아웃합니다."
    )
    public ResponseEntity<ApiResponse<Void>> logout(
            @RequestBody(required = false) LogoutRequest request,
            @AuthenticationPrincipal UserPrincipal userPrincipal) {

        // The body is optional, so request may be null. It is passed to the service as is, along
        // with the user ID taken from the principal.
        if (userPrincipal == null) {
            throw new BusinessException(ErrorCode.UNAUTHORIZED);
        }
        log.info("로그아웃 요청: userId={}", userPrincipal.getUserId());

        userService.logout(request, userPrincipal.getUserId());

        return ResponseEntity.ok(ApiResponse.success("로그아웃 성공", null));
    }

    /**
     * Access Token 검증
     *
     * <p>Access Token의 유효성을 검증하고 사용자 정보를 반환합니다.
     *
     * @param authorization Authorization 헤더 (Bearer Token)
     * @return 토큰 검증 응답 (유효성 및 사용자 정보)
     */
    @GetMapping("/validate")
    @Operation(
            summary = "Access Token 검증",
            description = "Access Token의 유효성을 검증하고 사용자 정보를 반환합니다."
    )
    public ResponseEntity<ApiResponse<TokenValidateResponse>> validate(
            @Parameter(description = "Bearer {token}", required = true)
            @RequestHeader("Authorization") String authorization) {

        log.info("토큰 검증 요청");

        // Bearer 제거
        String token = authorization.replace("Bearer ", "");

        // replace() strips every "Bearer " occurrence, not just a leading prefix. A header without
        // that prefix is passed on unchanged as the token.
        TokenValidateResponse response = userService.validateToken(token);

        // Both branches return HTTP 200 wrapped in ApiResponse.success, and only the message
        // differs. Callers must read the valid flag in the body, not the status code.
        if (response.getValid()) {
            return ResponseEntity.ok(ApiResponse.success("토큰 검증 성공", response));
        } else {
            return ResponseEntity.ok(ApiResponse.success("토큰 검증 실패", response));
        }
    }
}
