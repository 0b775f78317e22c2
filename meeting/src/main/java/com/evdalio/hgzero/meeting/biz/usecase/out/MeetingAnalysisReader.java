package com.evdalio.hgzero.meeting.biz.usecase.out;

import com.evdalio.hgzero.meeting.biz.domain.MeetingAnalysis;

import java.util.Optional;

/**
 * MeetingAnalysis 조회 포트
 */
public interface MeetingAnalysisReader {

    /**
     * ID로 분석 결과 조회
     */
    Optional<MeetingAnalysis> findById(String analysisId);

    /**
     * 회의 ID로 분석 조회
     */
    Optional<MeetingAnalysis> findByMeetingId(String meetingId);

    /**
     * 회의 ID로 최신 분석 조회
     */
    Optional<MeetingAnalysis> findLatestByMeetingId(String meetingId);

    /**
     * 회의록 ID로 분석 조회
     */
    Optional<MeetingAnalysis> findByMinutesId(String minutesId);
}
