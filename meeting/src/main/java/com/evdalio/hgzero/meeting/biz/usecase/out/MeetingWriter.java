package com.evdalio.hgzero.meeting.biz.usecase.out;

import com.evdalio.hgzero.meeting.biz.domain.Meeting;

/**
 * 회의 정보 저장을 위한 Port (Output)
 */
public interface MeetingWriter {

    /**
     * 회의 저장
     */
    Meeting save(Meeting meeting);

    /**
     * 회의 삭제
     */
    void delete(String meetingId);
}
