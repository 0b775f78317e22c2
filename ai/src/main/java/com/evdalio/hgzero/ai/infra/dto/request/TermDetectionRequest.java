/*
 * Request body for term detection; only text is validated, and @NotBlank rejects whitespace-only
 * text.
 */
package com.evdalio.hgzero.ai.infra.dto.request;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 용어 감지 요청
 */
@Data
public class TermDetectionRequest {

    @NotBlank
    private String text;
    private String meetingId;
    private String minuteId;
    private String sectionId;
}
