package com.evdalio.hgzero.meeting.biz.usecase.out;

import java.util.List;

/**
 * Participant 조회 포트 인터페이스
 */
public interface ParticipantReader {

    /**
     * 회의 ID로 참석자 목록 조회
     */
    List<String> findParticipantsByMeetingId(String meetingId);

    /**
     * 참석자 ID로 참석한 회의 목록 조회
     */
    List<String> findMeetingsByParticipant(String participantId);

    /**
     * 참석자 존재 여부 확인
     */
    boolean existsParticipant(String meetingId, String participantId);

    /**
     * 참석자 수 조회
     */
    int countParticipantsByMeetingId(String meetingId);
}
