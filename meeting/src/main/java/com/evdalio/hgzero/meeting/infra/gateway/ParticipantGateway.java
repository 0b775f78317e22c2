/*
 * Exposes meeting participants, stored as one row per meeting and user pair, to the business layer
 * as plain id lists, existence checks and counts. Reads run in read-only transactions and writes
 * in read-write ones. Before inserting, both save methods check for an existing pair and skip it
 * if found. New rows start with invitation status PENDING and attended false. A single row is
 * deleted through the composite key built from both ids.
 */
package com.evdalio.hgzero.meeting.infra.gateway;

import com.evdalio.hgzero.meeting.biz.usecase.out.ParticipantReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.ParticipantWriter;
import com.evdalio.hgzero.meeting.infra.gateway.entity.MeetingParticipantEntity;
import com.evdalio.hgzero.meeting.infra.gateway.entity.MeetingParticipantId;
import com.evdalio.hgzero.meeting.infra.gateway.repository.MeetingParticipantJpaRepository;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 회의 참석자 데이터 액세스 게이트웨이
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class ParticipantGateway implements ParticipantReader, ParticipantWriter {

    /**
     * Single repository behind every method.
     */
    private final MeetingParticipantJpaRepository participantRepository;

    @Override
    @Transactional(readOnly = true)
    public List<String> findParticipantsByMeetingId(String meetingId) {
        // Only user ids are returned; invitation status and attendance are dropped.
        return participantRepository.findByMeetingId(meetingId).stream()
            .map(MeetingParticipantEntity::getUserId)
            .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public List<String> findMeetingsByParticipant(String userId) {
        // Reverse lookup, giving the ids of the meetings one user takes part in.
        return participantRepository.findByUserId(userId).stream()
            .map(MeetingParticipantEntity::getMeetingId)
            .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public boolean existsParticipant(String meetingId, String userId) {
        return participantRepository.existsByMeetingIdAndUserId(meetingId, userId);
    }

    @Override
    @Transactional(readOnly = true)
    public int countParticipantsByMeetingId(String meetingId) {
        // Zero for a meeting with no rows.
        return participantRepository.countByMeetingId(meetingId);
    }

    @Override
    @Transactional
    public void saveParticipant(String meetingId, String userId) {
        // 중복 방지
        if (!participantRepository.existsByMeetingIdAndUserId(meetingId, userId)) {
            // The existence check above ensures this insert is reached only for a pair that is not
            // yet stored.
            MeetingParticipantEntity participant = MeetingParticipantEntity.builder()
                .meetingId(meetingId)
                .userId(userId)
                .invitationStatus("PENDING")
                .attended(false)
                .build();
            
            participantRepository.save(participant);
            log.debug("Participant saved: meetingId={}, userId={}", meetingId, userId);
        } else {
            // A repeated call for the same pair writes nothing and only logs.
            log.debug("Participant already exists: meetingId={}, userId={}", meetingId, userId);
        }
    }

    @Override
    @Transactional
    public void saveParticipants(String meetingId, List<String> userIds) {
        // A null or empty list returns before any query, so nothing is saved and nothing is
        // logged.
        if (userIds == null || userIds.isEmpty()) {
            return;
        }

        // Each id costs one existence query, and only ids with no stored row are kept. The check
        // looks only at stored rows, not at earlier items of this list. For example, with [a, b]
        // where a is already stored, only b is built.
        List<MeetingParticipantEntity> participants = userIds.stream()
            .filter(userId -> !participantRepository.existsByMeetingIdAndUserId(meetingId, userId))
            .map(userId -> MeetingParticipantEntity.builder()
                .meetingId(meetingId)
                .userId(userId)
                .invitationStatus("PENDING")
                .attended(false)
                .build())
            .collect(Collectors.toList());

        // When every id already exists, saveAll is skipped and nothing is logged.
        if (!participants.isEmpty()) {
            participantRepository.saveAll(participants);
            log.debug("Participants saved: meetingId={}, count={}", meetingId, participants.size());
        }
    }

    @Override
    @Transactional
    public void deleteParticipant(String meetingId, String userId) {
        // The key combines both ids, so only that one pair is removed and the user's other
        // meetings stay.
        participantRepository.deleteById(new MeetingParticipantId(meetingId, userId));
        log.debug("Participant deleted: meetingId={}, userId={}", meetingId, userId);
    }

    @Override
    @Transactional
    public void deleteAllParticipants(String meetingId) {
        // Removes every participant row of the meeting. Spring Data derived delete queries need an
        // active transaction, which the annotation supplies.
        participantRepository.deleteByMeetingId(meetingId);
        log.debug("All participants deleted: meetingId={}", meetingId);
    }
}
