/*
 * Contract for regenerating one section's AI summary: a read-only builder input of section id,
 * title, content and minute id yields the summary text, its section id and a lastAiSummaryAt
 * timestamp.
 */
package com.evdalio.hgzero.ai.biz.usecase;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Getter;

/**
 * 섹션 AI 요약 재생성
 */
public interface SectionSummaryUseCase {

    SectionSummaryOutput execute(SectionSummaryInput input);

    @Getter
    @Builder
    class SectionSummaryInput {
        private final String sectionId;
        private final String sectionTitle;
        private final String content;
        private final String minuteId;
    }

    @Getter
    @Builder
    class SectionSummaryOutput {
        private final String sectionId;
        private final String aiSummary;
        private final LocalDateTime lastAiSummaryAt;
    }
}
