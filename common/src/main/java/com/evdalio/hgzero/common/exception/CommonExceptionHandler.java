/*
 * Turns exceptions raised in controllers into ApiResponse error bodies. A BusinessException takes
 * its HTTP status and code from its ErrorCode, and a bean-validation failure becomes a 400 with
 * the INVALID_INPUT_VALUE code. LOWEST_PRECEDENCE lets any advice with a higher order handle these
 * exceptions first.
 */
package com.evdalio.hgzero.common.exception;

import com.evdalio.hgzero.common.dto.ApiResponse;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 공통 예외 처리: ErrorCode 의 HTTP 상태와 ApiResponse 본문
 */
@RestControllerAdvice
@Order(Ordered.LOWEST_PRECEDENCE)
public class CommonExceptionHandler {

    @ExceptionHandler(BusinessException.class)
    public ResponseEntity<ApiResponse<Void>> handleBusinessException(BusinessException e) {
        ErrorCode code = e.getErrorCode();
        // The message is either the ErrorCode default or the override passed to the two-argument
        // constructor.
        return ResponseEntity.status(code.getHttpStatus()).body(ApiResponse.error(code.getCode(), e.getMessage()));
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<ApiResponse<Void>> handleValidation(MethodArgumentNotValidException e) {
        // Only the first field error is reported, as "field: message". With no field errors, for
        // example only global errors, the INVALID_INPUT_VALUE default message is used.
        String message = e.getBindingResult().getFieldErrors().stream()
                .map(error -> error.getField() + ": " + error.getDefaultMessage())
                .findFirst().orElse(ErrorCode.INVALID_INPUT_VALUE.getMessage());
        return ResponseEntity.badRequest().body(ApiResponse.badRequest(message));
    }
}
