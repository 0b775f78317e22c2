/*
 * Unchecked exception that carries an ErrorCode. One constructor uses the code's default message;
 * the other overrides it with a custom message.
 */
package com.evdalio.hgzero.common.exception;

import lombok.Getter;

/**
 * 비즈니스 계층 예외
 */
@Getter
public class BusinessException extends RuntimeException {

    private final ErrorCode errorCode;

    public BusinessException(ErrorCode errorCode) {
        super(errorCode.getMessage());
        this.errorCode = errorCode;
    }

    public BusinessException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
