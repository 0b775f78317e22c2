/*
 * Reads and writes meetings through the meeting JPA repository, and on every read adds the
 * participant list from ParticipantReader. Each find method maps the repository's entities through
 * enrichWithParticipants, which converts the entity to a Meeting and rebuilds it with the
 * participant IDs. A list of N meetings therefore costs N extra participant lookups. Writes store
 * only the meeting row and return the object they were given.
 */
package com.evdalio.hgzero.meeting.infra.gateway;

import com.evdalio.hgzero.meeting.biz.domain.Meeting;
import com.evdalio.hgzero.meeting.biz.usecase.out.MeetingReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.MeetingWriter;
import com.evdalio.hgzero.meeting.biz.usecase.out.ParticipantReader;
import com.evdalio.hgzero.meeting.infra.gateway.entity.MeetingEntity;
import com.evdalio.hgzero.meeting.infra.gateway.repository.MeetingJpaRepository;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 회의 데이터 접근 게이트웨이 구현체
 * MeetingReader와 MeetingWriter 인터페이스를 구현
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class MeetingGateway implements MeetingReader, MeetingWriter {

    private final MeetingJpaRepository meetingJpaRepository;
    /**
     * Source of participant IDs for reads; this class never writes participants.
     */
    private final ParticipantReader participantReader;

    @Override
    public Optional<Meeting> findById(String meetingId) {
        // An empty Optional skips the participant lookup entirely.
        return meetingJpaRepository.findById(meetingId)
                .map(this::enrichWithParticipants);
    }

    @Override
    public List<Meeting> findByOrganizerId(String organizerId) {
        return meetingJpaRepository.findByOrganizerId(organizerId)
                .stream()
                .map(this::enrichWithParticipants)
                .collect(Collectors.toList());
    }

    @Override
    public List<Meeting> findByStatus(String status) {
        return meetingJpaRepository.findByStatus(status)
                .stream()
                .map(this::enrichWithParticipants)
                .collect(Collectors.toList());
    }

    @Override
    public List<Meeting> findByOrganizerIdAndStatus(String organizerId, String status) {
        return meetingJpaRepository.findByOrganizerIdAndStatus(organizerId, status)
                .stream()
                .map(this::enrichWithParticipants)
                .collect(Collectors.toList());
    }

    @Override
    public List<Meeting> findByScheduledTimeBetween(LocalDateTime startTime, LocalDateTime endTime) {
        // Every meeting in the window is returned with its participants, whatever its status or
        // organizer.
        return meetingJpaRepository.findByScheduledAtBetween(startTime, endTime)
                .stream()
                .map(this::enrichWithParticipants)
                .collect(Collectors.toList());
    }

    @Override
    public List<Meeting> findByTemplateId(String templateId) {
        return meetingJpaRepository.findByTemplateId(templateId)
                .stream()
                .map(this::enrichWithParticipants)
                .collect(Collectors.toList());
    }

    /**
     * 회의에 참가자 정보 추가
     */
    private Meeting enrichWithParticipants(MeetingEntity entity) {
        Meeting meeting = entity.toDomain();
        // Looked up by the entity's meetingId after conversion. The domain copy below lists each
        // field by hand, so a field added to Meeting but not to this builder call is dropped from
        // every read result.
        List<String> participants = participantReader.findParticipantsByMeetingId(entity.getMeetingId());
        
        // 새로운 Meeting 객체를 생성하여 participants 추가
        return Meeting.builder()
                .meetingId(meeting.getMeetingId())
                .title(meeting.getTitle())
                .purpose(meeting.getPurpose())
                .description(meeting.getDescription())
                .scheduledAt(meeting.getScheduledAt())
                .endTime(meeting.getEndTime())
                .location(meeting.getLocation())
                .startedAt(meeting.getStartedAt())
                .endedAt(meeting.getEndedAt())
                .status(meeting.getStatus())
                .organizerId(meeting.getOrganizerId())
                .participants(participants)
                .templateId(meeting.getTemplateId())
                .build();
    }

    /**
     * Participant rows are written by ParticipantWriter; the saved meeting keeps the participants
     * of the domain object it was given.
     */
    @Override
    public Meeting save(Meeting meeting) {
        MeetingEntity entity = MeetingEntity.fromDomain(meeting);
        meetingJpaRepository.save(entity);
        // The argument itself is returned, not a mapping of the saved entity, so anything the
        // repository sets while saving is not reflected in it.
        return meeting;
    }

    @Override
    public void delete(String meetingId) {
        meetingJpaRepository.deleteById(meetingId);
    }

    @Override
    public long countConflictingMeetings(String organizerId, LocalDateTime startTime, LocalDateTime endTime) {
        // The repository query does all the counting; this method adds no filtering of its own.
        return meetingJpaRepository.countConflictingMeetings(organizerId, startTime, endTime);
    }
}
