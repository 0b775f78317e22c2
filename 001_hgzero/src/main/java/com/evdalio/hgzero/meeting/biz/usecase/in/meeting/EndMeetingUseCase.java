package com.evdalio.hgzero.meeting.biz.usecase.in.meeting;

import com.evdalio.hgzero.meeting.biz.domain.Meeting;

/**
 * 회의 종료 UseCase
 */
public interface EndMeetingUseCase {

    /**
     * 회의 종료
     */
    Meeting endMeeting(String meetingId);
}
