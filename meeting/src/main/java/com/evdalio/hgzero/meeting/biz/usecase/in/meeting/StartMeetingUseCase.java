/*
 * Use case interface that starts a meeting by its ID and returns a Session.
 */
package com.evdalio.hgzero.meeting.biz.usecase.in.meeting;

import com.evdalio.hgzero.meeting.biz.domain.Session;

/**
 * 회의 시작 Use Case
 */
public interface StartMeetingUseCase {

    Session startMeeting(String meetingId);
}
