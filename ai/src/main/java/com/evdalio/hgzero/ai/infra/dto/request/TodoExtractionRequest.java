/*
 * Request body for to-do extraction; text must be non-blank, and the ids carry no constraint.
 */
package com.evdalio.hgzero.ai.infra.dto.request;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;

/**
 * Todo 추출 요청
 */
@Data
public class TodoExtractionRequest {

    private String meetingId;
    private String minuteId;
    @NotBlank
    private String text;
}
