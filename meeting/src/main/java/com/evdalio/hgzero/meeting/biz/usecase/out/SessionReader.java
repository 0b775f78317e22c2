/*
 * Read port for Session lookups by ID, meeting or starting user; the two Optional methods return
 * at most one Session.
 */
package com.evdalio.hgzero.meeting.biz.usecase.out;

import com.evdalio.hgzero.meeting.biz.domain.Session;

import java.util.List;
import java.util.Optional;

/**
 * Session 조회 포트 인터페이스
 */
public interface SessionReader {

    Optional<Session> findById(String sessionId);

    List<Session> findByMeetingId(String meetingId);

    Optional<Session> findActiveSessionByMeetingId(String meetingId);

    List<Session> findByStartedBy(String userId);
}
