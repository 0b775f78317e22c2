/*
 * Maps each failure case to an HTTP status, a code string and a Korean message, grouped by code
 * prefix: C common, A authentication, B business, E external systems. Exceptions such as
 * InfraException hold one constant and read the three values through the Lombok getters. Several
 * constants share a status, so only the code string tells them apart.
 */
package com.evdalio.hgzero.common.exception;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;

/**
 * 에러 코드 정의
 *
 * 각 예외 상황에 대한 고유 코드를 정의
 */
@Getter
@RequiredArgsConstructor
public enum ErrorCode {

    // ========== 공통 에러 ==========
    INVALID_INPUT_VALUE(HttpStatus.BAD_REQUEST, "C001", "잘못된 입력 값입니다."),
    METHOD_NOT_ALLOWED(HttpStatus.METHOD_NOT_ALLOWED, "C002", "허용되지 않은 HTTP 메서드입니다."),
    ENTITY_NOT_FOUND(HttpStatus.NOT_FOUND, "C003", "요청한 리소스를 찾을 수 없습니다."),
    INTERNAL_SERVER_ERROR(HttpStatus.INTERNAL_SERVER_ERROR, "C004", "서버 내부 오류가 발생했습니다."),
    INVALID_TYPE_VALUE(HttpStatus.BAD_REQUEST, "C005", "잘못된 타입의 값입니다."),
    /**
     * ACCESS_DENIED answers 403, whereas every authentication constant, UNAUTHORIZED included,
     * answers 401.
     */
    ACCESS_DENIED(HttpStatus.FORBIDDEN, "C006", "접근 권한이 없습니다."),

    // ========== 인증 에러 ==========
    AUTHENTICATION_FAILED(HttpStatus.UNAUTHORIZED, "A001", "인증에 실패했습니다."),
    /**
     * INVALID_TOKEN and EXPIRED_TOKEN both answer 401 and differ only in code A002 versus A003, so
     * a client that must tell an expired token from a bad one has to read the code.
     */
    INVALID_TOKEN(HttpStatus.UNAUTHORIZED, "A002", "유효하지 않은 토큰입니다."),
    EXPIRED_TOKEN(HttpStatus.UNAUTHORIZED, "A003", "만료된 토큰입니다."),
    REFRESH_TOKEN_NOT_FOUND(HttpStatus.UNAUTHORIZED, "A004", "Refresh Token을 찾을 수 없습니다."),
    INVALID_REFRESH_TOKEN(HttpStatus.UNAUTHORIZED, "A005", "유효하지 않은 Refresh Token입니다."),
    ACCOUNT_LOCKED(HttpStatus.UNAUTHORIZED, "A006", "계정이 잠금 상태입니다."),
    UNAUTHORIZED(HttpStatus.UNAUTHORIZED, "A007", "인증이 필요합니다."),
    LDAP_AUTHENTICATION_FAILED(HttpStatus.UNAUTHORIZED, "A008", "LDAP 인증에 실패했습니다."),

    // ========== 비즈니스 에러 ==========
    DUPLICATE_RESOURCE(HttpStatus.CONFLICT, "B001", "이미 존재하는 리소스입니다."),
    INVALID_STATUS_TRANSITION(HttpStatus.BAD_REQUEST, "B002", "유효하지 않은 상태 전환입니다."),
    RESOURCE_CONFLICT(HttpStatus.CONFLICT, "B003", "리소스 충돌이 발생했습니다."),
    OPERATION_NOT_ALLOWED(HttpStatus.BAD_REQUEST, "B004", "허용되지 않은 작업입니다."),
    BUSINESS_RULE_VIOLATION(HttpStatus.BAD_REQUEST, "B005", "비즈니스 규칙 위반입니다."),
    INVALID_MEETING_TIME(HttpStatus.BAD_REQUEST, "B006", "회의 시작 시간은 종료 시간보다 빨라야 합니다."),
    MEETING_TIME_CONFLICT(HttpStatus.CONFLICT, "B007", "같은 시간에 다른 회의가 있습니다."),

    // ========== 외부 시스템 에러 ==========
    EXTERNAL_API_ERROR(HttpStatus.INTERNAL_SERVER_ERROR, "E001", "외부 API 호출 중 오류가 발생했습니다."),
    DATABASE_ERROR(HttpStatus.INTERNAL_SERVER_ERROR, "E002", "데이터베이스 오류가 발생했습니다."),
    CACHE_ERROR(HttpStatus.INTERNAL_SERVER_ERROR, "E003", "캐시 오류가 발생했습니다."),
    MESSAGE_QUEUE_ERROR(HttpStatus.INTERNAL_SERVER_ERROR, "E004", "메시지 큐 오류가 발생했습니다."),
    STORAGE_ERROR(HttpStatus.INTERNAL_SERVER_ERROR, "E005", "스토리지 오류가 발생했습니다.");

    /**
     * Lombok's generated constructor takes the final fields in declaration order, so swapping code
     * and message, both String, would still compile but swap every constant's values.
     */
    private final HttpStatus httpStatus;
    private final String code;
    private final String message;
}
