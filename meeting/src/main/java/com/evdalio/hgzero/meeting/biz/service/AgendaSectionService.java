/*
 * Reads and saves agenda sections by converting between the domain object and its persistence
 * entity around each repository call. Lookups run in read-only transactions; saves run in write
 * transactions and return the converted result of what the repository saved.
 */
package com.evdalio.hgzero.meeting.biz.service;

import com.evdalio.hgzero.meeting.biz.domain.AgendaSection;
import com.evdalio.hgzero.meeting.infra.gateway.entity.AgendaSectionEntity;
import com.evdalio.hgzero.meeting.infra.gateway.repository.AgendaSectionRepository;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class AgendaSectionService {

    /**
     * The only collaborator; Lombok's generated constructor injects it because the field is final.
     */
    private final AgendaSectionRepository agendaSectionRepository;

    /**
     * 회의록별 안건 섹션 목록 조회
     */
    @Transactional(readOnly = true)
    public List<AgendaSection> getAgendaSectionsByMinutesId(String minutesId) {
        log.info("안건 섹션 목록 조회 - minutesId: {}", minutesId);
        
        // Ordering comes from this repository query; the stream below keeps it, and no matches
        // give an empty list.
        List<AgendaSectionEntity> entities = agendaSectionRepository.findByMinutesIdOrderByAgendaNumber(minutesId);
        
        return entities.stream()
                .map(AgendaSectionEntity::toDomain)
                .collect(Collectors.toList());
    }
    
    /**
     * 회의 ID로 안건 섹션 목록 조회
     */
    @Transactional(readOnly = true)
    public List<AgendaSection> getAgendaSectionsByMeetingId(String meetingId) {
        log.info("안건 섹션 목록 조회 - meetingId: {}", meetingId);
        
        // Same conversion as the minutes lookup, but keyed by meeting ID, so one call can span
        // more than one set of minutes.
        List<AgendaSectionEntity> entities = agendaSectionRepository.findByMeetingIdOrderByAgendaNumber(meetingId);
        
        return entities.stream()
                .map(AgendaSectionEntity::toDomain)
                .collect(Collectors.toList());
    }

    /**
     * 안건 섹션 저장
     */
    @Transactional
    public AgendaSection saveAgendaSection(AgendaSection agendaSection) {
        // A null argument fails here with a NullPointerException, before anything is converted or
        // saved.
        log.info("안건 섹션 저장 - minutesId: {}, agendaTitle: {}", 
                agendaSection.getMinutesId(), agendaSection.getAgendaTitle());
        
        AgendaSectionEntity entity = AgendaSectionEntity.fromDomain(agendaSection);
        AgendaSectionEntity savedEntity = agendaSectionRepository.save(entity);
        
        // Converts the entity returned by save rather than the input, so values assigned during
        // persistence appear in the result.
        return savedEntity.toDomain();
    }
    
    /**
     * 안건 섹션 목록 저장
     */
    @Transactional
    public List<AgendaSection> saveAgendaSections(List<AgendaSection> agendaSections) {
        // An empty list saves nothing and returns an empty list.
        log.info("안건 섹션 목록 저장 - 개수: {}", agendaSections.size());
        
        List<AgendaSectionEntity> entities = agendaSections.stream()
                .map(AgendaSectionEntity::fromDomain)
                .collect(Collectors.toList());
        
        // All entities are saved in one transaction, so a runtime failure on any of them rolls
        // back the whole batch.
        List<AgendaSectionEntity> savedEntities = agendaSectionRepository.saveAll(entities);
        
        return savedEntities.stream()
                .map(AgendaSectionEntity::toDomain)
                .collect(Collectors.toList());
    }
}
