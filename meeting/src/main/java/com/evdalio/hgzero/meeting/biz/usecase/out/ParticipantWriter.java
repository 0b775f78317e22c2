package com.evdalio.hgzero.meeting.biz.usecase.out;

import java.util.List;

/**
 * Participant 저장 포트 인터페이스
 */
public interface ParticipantWriter {

    /**
     * 참석자 추가
     */
    void saveParticipant(String meetingId, String participantId);

    /**
     * 회의에 여러 참석자 추가
     */
    void saveParticipants(String meetingId, List<String> participantIds);

    /**
     * 참석자 제거
     */
    void deleteParticipant(String meetingId, String participantId);

    /**
     * 회의의 모든 참석자 제거
     */
    void deleteAllParticipants(String meetingId);
}
