/*
 * Regenerated section summary text and the time it was produced.
 */
package com.evdalio.hgzero.ai.infra.dto.response;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 섹션 요약 응답
 */
@Data
public class SectionSummaryResponse {

    private String aiSummary;
    private LocalDateTime lastAiSummaryAt;
}
