/*
 * Request body for regenerating a section summary; only content is validated as non-blank.
 */
package com.evdalio.hgzero.ai.infra.dto.request;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 섹션 요약 재생성 요청
 */
@Data
public class SectionSummaryRequest {

    private String sectionTitle;
    @NotBlank
    private String content;
    private String minuteId;
}
