package com.evdalio.hgzero.meeting.biz.usecase.out;

import com.evdalio.hgzero.meeting.biz.domain.MeetingAnalysis;

/**
 * MeetingAnalysis 쓰기 포트
 */
public interface MeetingAnalysisWriter {

    /**
     * 분석 결과 저장
     */
    MeetingAnalysis save(MeetingAnalysis analysis);

    /**
     * 분석 결과 삭제
     */
    void delete(String analysisId);
}
