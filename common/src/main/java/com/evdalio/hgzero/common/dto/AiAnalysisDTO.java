/*
 * Holds the AI analysis response for one minutes record as nested, read-only value types. The
 * top-level object carries identifiers, a status, request and completion times, and an
 * AnalysisResult. That result groups key points, keywords, a summary, decisions, related minutes,
 * sentiment and a quality score. Lombok generates getters, a builder, a no-arg constructor and an
 * all-args constructor for every type, but no setters, so instances are filled through the builder
 * or the all-args constructor.
 */
package com.evdalio.hgzero.common.dto;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * AI 분석 응답 DTO
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AiAnalysisDTO {
    
    private String minutesId;
    private String analysisId;
    private String status;
    private LocalDateTime requestedAt;
    private LocalDateTime completedAt;
    /**
     * All analysis content sits in this nested object, and a builder leaves any unset object field
     * null, so readers must null-check result before using it.
     */
    private AnalysisResult result;
    
    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class AnalysisResult {
        private List<KeyPoint> keyPoints;
        private List<String> keywords;
        private String summary;
        private List<Decision> decisions;
        private List<RelatedMinutes> relatedMinutes;
        private SentimentAnalysis sentiment;
        /**
         * A primitive int defaults to 0 when the builder never sets it, so a score of 0 cannot be
         * told apart from a missing score; the double confidence and score fields below behave the
         * same way with 0.0.
         */
        private int qualityScore;  // 회의록 품질 점수
    }
    
    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class KeyPoint {
        private int index;
        private String content;
        private double confidence;  // 신뢰도 점수
        private String category;
    }
    
    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Decision {
        private String content;
        private String category;
        private double confidence;
        private String extractedFrom;  // 원문 위치
    }
    
    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class RelatedMinutes {
        private String minutesId;
        private String title;
        private double relevanceScore;
        private String reason;
        private LocalDateTime meetingDate;
    }
    
    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SentimentAnalysis {
        private String overall;
        private double positiveScore;
        private double neutralScore;
        private double negativeScore;
        private List<String> positiveKeywords;
        private List<String> negativeKeywords;
    }
}
