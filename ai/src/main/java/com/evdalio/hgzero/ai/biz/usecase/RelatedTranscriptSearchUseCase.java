/*
 * Port for searching minutes related to a query while excluding the current meeting, with
 * immutable input and output built through builders.
 */
package com.evdalio.hgzero.ai.biz.usecase;

import com.evdalio.hgzero.ai.biz.domain.RelatedMinutes;

import lombok.Builder;
import lombok.Getter;

/**
 * 관련 회의록 검색 (유사도 순)
 */
public interface RelatedTranscriptSearchUseCase {

    RelatedTranscriptSearchOutput execute(RelatedTranscriptSearchInput input);

    @Getter
    @Builder
    class RelatedTranscriptSearchInput {
        private final String currentMeetingId;
        private final String query;
        /**
         * Maximum number of items returned; values below 1 yield no items.
         */
        private final int limit;
    }

    @Getter
    @Builder
    class RelatedTranscriptSearchOutput {
        /**
         * Number of matches found before the limit was applied.
         */
        private final int totalFound;
        private final boolean cached;
        private final RelatedMinutes relatedMinutes;
    }
}
