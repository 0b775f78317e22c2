package com.evdalio.hgzero.meeting.biz.usecase.in.meeting;

import com.evdalio.hgzero.meeting.biz.domain.Meeting;

/**
 * 회의 취소 UseCase
 */
public interface CancelMeetingUseCase {

    /**
     * 회의 취소 (주최자만)
     */
    Meeting cancelMeeting(String meetingId, String userId);
}
