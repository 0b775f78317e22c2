/*
 * Adapts the session JPA repository to the session reader and writer ports. Every read maps stored
 * entities to domain sessions, and save converts a whole domain session to an entity and back
 * without first reading the stored row.
 */
package com.evdalio.hgzero.meeting.infra.gateway;

import com.evdalio.hgzero.meeting.biz.domain.Session;
import com.evdalio.hgzero.meeting.biz.usecase.out.SessionReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.SessionWriter;
import com.evdalio.hgzero.meeting.infra.gateway.entity.SessionEntity;
import com.evdalio.hgzero.meeting.infra.gateway.repository.SessionJpaRepository;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 회의록 세션 정보를 제공하는 Gateway 구현체
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class SessionGateway implements SessionReader, SessionWriter {

    /**
     * Only dependency, shared by every method.
     */
    private final SessionJpaRepository sessionJpaRepository;

    @Override
    public Optional<Session> findById(String sessionId) {
        // An unknown id gives an empty Optional.
        return sessionJpaRepository.findById(sessionId)
                .map(SessionEntity::toDomain);
    }

    @Override
    public List<Session> findByMeetingId(String meetingId) {
        return sessionJpaRepository.findByMeetingId(meetingId)
                .stream()
                .map(SessionEntity::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public Optional<Session> findActiveSessionByMeetingId(String meetingId) {
        // Which session counts as active is decided by the repository query. The result is an
        // Optional, so no active session gives an empty one.
        return sessionJpaRepository.findActiveSessionByMeetingId(meetingId)
                .map(SessionEntity::toDomain);
    }

    @Override
    public List<Session> findByStartedBy(String startedBy) {
        return sessionJpaRepository.findByStartedBy(startedBy)
                .stream()
                .map(SessionEntity::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public Session save(Session session) {
        // Unlike the section gateway, no existing row is read first, so every column is taken from
        // the given session.
        SessionEntity entity = SessionEntity.fromDomain(session);
        SessionEntity savedEntity = sessionJpaRepository.save(entity);
        // The saved instance is converted, so values set during persistence show up in the
        // returned session.
        return savedEntity.toDomain();
    }

    @Override
    public void delete(String sessionId) {
        sessionJpaRepository.deleteById(sessionId);
    }
}
