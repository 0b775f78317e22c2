/*
 * Unchecked exception that carries an ErrorCode and optional details; its constructors take the
 * message either from the ErrorCode or from the caller.
 */
package com.evdalio.hgzero.common.exception;

import lombok.Getter;

/**
 * 인프라 계층 예외
 */
@Getter
public class InfraException extends RuntimeException {

    private final ErrorCode errorCode;
    private final Object details;

    /**
     * The message comes from errorCode, so a null errorCode throws NullPointerException here.
     */
    public InfraException(ErrorCode errorCode) {
        super(errorCode.getMessage());
        this.errorCode = errorCode;
        this.details = null;
    }

    public InfraException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.details = null;
    }

    /**
     * Only this constructor sets details; every other one leaves it null.
     */
    public InfraException(ErrorCode errorCode, String message, Object details) {
        super(message);
        this.errorCode = errorCode;
        this.details = details;
    }

    public InfraException(ErrorCode errorCode, Throwable cause) {
        super(errorCode.getMessage(), cause);
        this.errorCode = errorCode;
        this.details = null;
    }
}
