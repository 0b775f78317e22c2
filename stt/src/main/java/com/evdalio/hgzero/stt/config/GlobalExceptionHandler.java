/*
 * Turns exceptions thrown from controllers in the stt package into ApiResponse error bodies with a
 * matching HTTP status, logging each one with its stack trace first. Spring picks the handler
 * whose exception type is closest to the thrown one, so the Exception handler only gets what the
 * other four do not match. Business exceptions supply their own code and status, validation,
 * constraint and upload-size failures become 400 with a fixed message, and anything else becomes
 * 500.
 */
package com.evdalio.hgzero.stt.config;

import com.evdalio.hgzero.common.exception.BusinessException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.multipart.MaxUploadSizeExceededException;

import com.evdalio.hgzero.common.dto.ApiResponse;
import jakarta.validation.ConstraintViolationException;

/**
 * STT 서비스 전역 예외 처리기
 *
 * @description STT 전용 예외 처리 및 오류 응답 표준화
 */
@Slf4j
@RestControllerAdvice(basePackages = "com.evdalio.hgzero.stt")
public class GlobalExceptionHandler {

    /**
     * 비즈니스 예외 처리
     */
    @ExceptionHandler(BusinessException.class)
    public ResponseEntity<ApiResponse<Void>> handleBusinessException(final BusinessException e) {
        log.error("Business exception occurred: {}", e.getMessage(), e);

        // Code and message both come from the thrown exception, so the body mirrors whatever error
        // code the thrower chose.
        final ApiResponse<Void> response = ApiResponse.error(
                e.getErrorCode().getCode(),
                e.getMessage()
        );

        // The status is read from the same error code rather than fixed, so each error code
        // decides its own HTTP status.
        return ResponseEntity.status(e.getErrorCode().getHttpStatus()).body(response);
    }

    /**
     * 유효성 검증 예외 처리
     */
    @ExceptionHandler({MethodArgumentNotValidException.class, BindException.class})
    public ResponseEntity<ApiResponse<Void>> handleValidationException(final Exception e) {
        log.error("Validation exception occurred: {}", e.getMessage(), e);

        // A fixed message replaces the field-level details, which therefore appear only in the log
        // above.
        final String message = "입력값이 올바르지 않습니다.";
        final ApiResponse<Void> response = ApiResponse.badRequest(message);

        return ResponseEntity.badRequest().body(response);
    }

    /**
     * 제약 조건 위반 예외 처리
     */
    @ExceptionHandler(ConstraintViolationException.class)
    public ResponseEntity<ApiResponse<Void>> handleConstraintViolationException(final ConstraintViolationException e) {
        log.error("Constraint violation exception occurred: {}", e.getMessage(), e);

        final String message = "요청 파라미터가 올바르지 않습니다.";
        final ApiResponse<Void> response = ApiResponse.badRequest(message);

        return ResponseEntity.badRequest().body(response);
    }

    /**
     * 파일 업로드 크기 초과 예외 처리
     */
    @ExceptionHandler(MaxUploadSizeExceededException.class)
    public ResponseEntity<ApiResponse<Void>> handleMaxUploadSizeExceededException(final MaxUploadSizeExceededException e) {
        log.error("File upload size exceeded: {}", e.getMessage(), e);

        // An oversized upload is reported as a client error (400), not a server failure.
        final String message = "파일 크기가 제한을 초과했습니다.";
        final ApiResponse<Void> response = ApiResponse.badRequest(message);

        return ResponseEntity.badRequest().body(response);
    }

    /**
     * 일반 예외 처리
     */
    @ExceptionHandler(Exception.class)
    public ResponseEntity<ApiResponse<Void>> handleGeneralException(final Exception e) {
        // Catch-all for anything the more specific handlers do not match; the real cause stays in
        // the log only.
        log.error("Unexpected exception occurred: {}", e.getMessage(), e);

        final String message = "서버에서 예상치 못한 오류가 발생했습니다.";
        final ApiResponse<Void> response = ApiResponse.serverError(message);

        return ResponseEntity.internalServerError().body(response);
    }
}
