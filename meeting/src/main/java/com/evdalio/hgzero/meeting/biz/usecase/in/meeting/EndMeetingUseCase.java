/*
 * Use case interface that ends a meeting by its ID and returns a MeetingEndDTO.
 */
package com.evdalio.hgzero.meeting.biz.usecase.in.meeting;

import com.evdalio.hgzero.meeting.biz.dto.MeetingEndDTO;

/**
 * 회의 종료 Use Case
 */
public interface EndMeetingUseCase {

    MeetingEndDTO endMeeting(String meetingId);
}
