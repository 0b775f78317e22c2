/*
 * Immutable list of minutes similar to a query, built by the related-search service from index
 * matches in descending score order.
 */
package com.evdalio.hgzero.ai.biz.domain;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * 관련 회의록 목록 (관련도 높은 순, relevanceScore 0..1)
 */
@Getter
@Builder
public class RelatedMinutes {

    private final List<Item> items;

    @Getter
    @Builder
    public static class Item {
        private final String minutesId;
        private final String meetingId;
        private final String title;
        /**
         * Cosine similarity rounded to three decimals, so 0.41237 becomes 0.412.
         */
        private final double relevanceScore;
        private final String reason;
        private final LocalDateTime meetingDate;
    }
}
