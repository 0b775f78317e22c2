package com.evdalio.hgzero.meeting.biz.usecase.in.minutes;

import com.evdalio.hgzero.meeting.biz.domain.Minutes;

import java.util.List;

/**
 * 회의록 조회 UseCase
 */
public interface GetMinutesUseCase {

    /**
     * 회의록 ID로 조회
     */
    Minutes getMinutes(String minutesId);

    /**
     * 회의록 목록 조회 (회의별)
     */
    List<Minutes> getMinutesByMeeting(String meetingId);

    /**
     * 최신 회의록 조회
     */
    Minutes getLatestMinutes(String meetingId);

    /**
     * 회의록 목록 조회 (생성자별)
     */
    List<Minutes> getMinutesByCreator(String createdBy);

    /**
     * 회의록 목록 조회 (상태별)
     */
    List<Minutes> getMinutesByStatus(String status);
}
