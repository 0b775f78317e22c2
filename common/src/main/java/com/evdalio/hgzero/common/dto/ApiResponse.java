/*
 * Builds the common REST response body. Static factories fill success, message, data and
 * errorCode. Because of the NON_NULL inclusion, null fields are left out of the JSON, so success
 * bodies omit errorCode and error bodies omit data. badRequest and serverError pass their codes
 * from ErrorCode into error.
 */
package com.evdalio.hgzero.common.dto;

import com.evdalio.hgzero.common.exception.ErrorCode;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 공통 API 응답
 *
 * 모든 서비스의 REST 응답 본문 (success, message, data, errorCode)
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApiResponse<T> {

    private boolean success;
    private String message;
    private T data;
    private String errorCode;

    public static <T> ApiResponse<T> success(T data) {
        return new ApiResponse<>(true, "요청이 성공했습니다.", data, null);
    }

    public static <T> ApiResponse<T> success(String message, T data) {
        return new ApiResponse<>(true, message, data, null);
    }

    public static <T> ApiResponse<T> error(String errorCode, String message) {
        return new ApiResponse<>(false, message, null, errorCode);
    }

    /**
     * Unlike error, this leaves errorCode null, so the JSON body holds only success=false and the
     * message.
     */
    public static <T> ApiResponse<T> errorWithType(String message) {
        return new ApiResponse<>(false, message, null, null);
    }

    public static <T> ApiResponse<T> badRequest(String message) {
        return error(ErrorCode.INVALID_INPUT_VALUE.getCode(), message);
    }

    public static <T> ApiResponse<T> serverError(String message) {
        return error(ErrorCode.INTERNAL_SERVER_ERROR.getCode(), message);
    }
}
