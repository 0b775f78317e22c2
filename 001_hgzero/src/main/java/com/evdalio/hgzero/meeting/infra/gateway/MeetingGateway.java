package com.evdalio.hgzero.meeting.infra.gateway;

import com.evdalio.hgzero.meeting.biz.domain.Meeting;
import com.evdalio.hgzero.meeting.biz.usecase.out.MeetingReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.MeetingWriter;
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
 * 회의 Gateway 구현체
 * MeetingReader, MeetingWriter 인터페이스 구현
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class MeetingGateway implements MeetingReader, MeetingWriter {

    private final MeetingJpaRepository meetingJpaRepository;

    /**
     * Returns an empty Optional when no meeting has this id.
     */
    @Override
    public Optional<Meeting> findById(String meetingId) {
        return meetingJpaRepository.findById(meetingId)
            .map(MeetingEntity::toDomain);
    }

    @Override
    public List<Meeting> findByOrganizerId(String organizerId) {
        return meetingJpaRepository.findByOrganizerId(organizerId)
            .stream()
            .map(MeetingEntity::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<Meeting> findByStatus(String status) {
        return meetingJpaRepository.findByStatus(status)
            .stream()
            .map(MeetingEntity::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<Meeting> findByOrganizerIdAndStatus(String organizerId, String status) {
        return meetingJpaRepository.findByOrganizerIdAndStatus(organizerId, status)
            .stream()
            .map(MeetingEntity::toDomain)
            .collect(Collectors.toList());
    }

    /**
     * Spring Data's Between includes both startTime and endTime, unlike the strict period filter
     * in DashboardGateway.
     */
    @Override
    public List<Meeting> findByScheduledTimeBetween(LocalDateTime startTime, LocalDateTime endTime) {
        return meetingJpaRepository.findByScheduledAtBetween(startTime, endTime)
            .stream()
            .map(MeetingEntity::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<Meeting> findByTemplateId(String templateId) {
        return meetingJpaRepository.findByTemplateId(templateId)
            .stream()
            .map(MeetingEntity::toDomain)
            .collect(Collectors.toList());
    }

    /**
     * Returns the mapped result of the repository save rather than the argument, so values set
     * while persisting appear in the returned meeting.
     */
    @Override
    public Meeting save(Meeting meeting) {
        MeetingEntity entity = MeetingEntity.fromDomain(meeting);
        MeetingEntity savedEntity = meetingJpaRepository.save(entity);
        return savedEntity.toDomain();
    }

    @Override
    public void delete(String meetingId) {
        meetingJpaRepository.deleteById(meetingId);
    }
}
