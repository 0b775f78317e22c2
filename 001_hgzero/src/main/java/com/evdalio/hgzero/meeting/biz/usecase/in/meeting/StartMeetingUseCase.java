package com.evdalio.hgzero.meeting.biz.usecase.in.meeting;

import com.evdalio.hgzero.meeting.biz.domain.Meeting;

/**
 * 회의 시작 UseCase
 */
public interface StartMeetingUseCase {

    /**
     * 회의 시작
     */
    Meeting startMeeting(String meetingId);
}
