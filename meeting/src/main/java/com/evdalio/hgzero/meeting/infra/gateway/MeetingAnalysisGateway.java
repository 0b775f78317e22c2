/*
 * Maps meeting analysis records between the domain model and their JPA entities, sending every
 * read and write to a single repository. Reads return Optional and convert an entity only when one
 * is found. Writes convert the domain object to an entity first and, on save, convert the stored
 * result back.
 */
package com.evdalio.hgzero.meeting.infra.gateway;

import com.evdalio.hgzero.meeting.biz.domain.MeetingAnalysis;
import com.evdalio.hgzero.meeting.biz.usecase.out.MeetingAnalysisReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.MeetingAnalysisWriter;
import com.evdalio.hgzero.meeting.infra.gateway.entity.MeetingAnalysisEntity;
import com.evdalio.hgzero.meeting.infra.gateway.repository.MeetingAnalysisJpaRepository;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 회의 분석 데이터 접근 게이트웨이 구현체
 * 
 * MeetingAnalysisReader와 MeetingAnalysisWriter 인터페이스를 구현하여
 * JPA를 통한 데이터 접근을 제공
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class MeetingAnalysisGateway implements MeetingAnalysisReader, MeetingAnalysisWriter {

    private final MeetingAnalysisJpaRepository repository;

    // === MeetingAnalysisReader 구현 ===

    @Override
    public Optional<MeetingAnalysis> findByMeetingId(String meetingId) {
        log.debug("Finding meeting analysis by meetingId: {}", meetingId);
        
        // Returns the repository's single match for the meeting; when a meeting may have several
        // analyses, findLatestByMeetingId picks the one with the newest createdAt.
        return repository.findByMeetingId(meetingId)
                .map(MeetingAnalysisEntity::toDomain);
    }

    @Override
    public Optional<MeetingAnalysis> findById(String analysisId) {
        log.debug("Finding meeting analysis by analysisId: {}", analysisId);
        
        return repository.findById(analysisId)
                .map(MeetingAnalysisEntity::toDomain);
    }

    @Override
    public Optional<MeetingAnalysis> findByMinutesId(String minutesId) {
        log.debug("Finding meeting analysis by minutesId: {}", minutesId);
        
        return repository.findByMinutesId(minutesId)
                .map(MeetingAnalysisEntity::toDomain);
    }

    @Override
    public Optional<MeetingAnalysis> findLatestByMeetingId(String meetingId) {
        log.debug("Finding latest meeting analysis by meetingId: {}", meetingId);
        
        return repository.findFirstByMeetingIdOrderByCreatedAtDesc(meetingId)
                .map(MeetingAnalysisEntity::toDomain);
    }

    // === MeetingAnalysisWriter 구현 ===

    @Override
    public MeetingAnalysis save(MeetingAnalysis analysis) {
        log.debug("Saving meeting analysis: {}", analysis.getAnalysisId());
        
        MeetingAnalysisEntity entity = MeetingAnalysisEntity.fromDomain(analysis);
        MeetingAnalysisEntity savedEntity = repository.save(entity);
        
        // Returns the mapping of what repository.save returned, not the argument, so values set
        // while saving appear in the result.
        return savedEntity.toDomain();
    }

    @Override
    public void delete(String analysisId) {
        log.debug("Deleting meeting analysis: {}", analysisId);
        
        // Deletes by primary key only; nothing in this class removes analyses by meeting or by
        // minutes.
        repository.deleteById(analysisId);
    }
}
