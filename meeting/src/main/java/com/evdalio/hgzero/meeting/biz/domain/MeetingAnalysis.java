package com.evdalio.hgzero.meeting.biz.domain;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의 분석 도메인 모델
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MeetingAnalysis {

    private String analysisId;
    private String meetingId;
    private String minutesId;

    // 주요 키워드
    private java.util.List<String> keywords;

    // 안건별 분석 결과
    private java.util.List<AgendaAnalysis> agendaAnalyses;

    // 분석 상태
    private String status; // IN_PROGRESS, COMPLETED, FAILED

    // 분석 완료 시간
    private LocalDateTime completedAt;

    // 생성일시
    private LocalDateTime createdAt;

    /**
     * 분석 완료 처리
     */
    public void complete() {
        // Only this method sets completedAt; fail and startAnalysis leave it as is, so a rerun
        // after completion keeps the old time.
        this.status = "COMPLETED";
        this.completedAt = LocalDateTime.now();
    }

    /**
     * 분석 실패 처리
     */
    public void fail() {
        // No timestamp is recorded on failure; completedAt stays null unless an earlier complete()
        // set it.
        this.status = "FAILED";
    }

    /**
     * 분석 진행 중 처리
     */
    public void startAnalysis() {
        this.status = "IN_PROGRESS";
    }

    /**
     * 안건별 분석 결과
     */
    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class AgendaAnalysis {
        private String agendaId;
        private String title;
        private String aiSummaryShort;
        private String discussion;
        private java.util.List<String> decisions;
        private java.util.List<String> pending;
        private java.util.List<String> extractedTodos;
    }
}
