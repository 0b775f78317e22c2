package com.evdalio.hgzero.meeting.infra.gateway;

import com.evdalio.hgzero.meeting.biz.domain.MinutesSection;
import com.evdalio.hgzero.meeting.biz.usecase.out.MinutesSectionReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.MinutesSectionWriter;
import com.evdalio.hgzero.meeting.infra.gateway.entity.MinutesSectionEntity;
import com.evdalio.hgzero.meeting.infra.gateway.repository.MinutesSectionJpaRepository;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 회의록 섹션 Gateway 구현체
 * MinutesSectionReader, MinutesSectionWriter 인터페이스 구현
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class MinutesSectionGateway implements MinutesSectionReader, MinutesSectionWriter {

    private final MinutesSectionJpaRepository sectionJpaRepository;

    @Override
    public Optional<MinutesSection> findById(String sectionId) {
        return sectionJpaRepository.findById(sectionId)
            .map(MinutesSectionEntity::toDomain);
    }

    /**
     * Sections are sorted by their order field, ascending.
     */
    @Override
    public List<MinutesSection> findByMinutesIdOrderByOrder(String minutesId) {
        return sectionJpaRepository.findByMinutesIdOrderByOrderAsc(minutesId)
            .stream()
            .map(MinutesSectionEntity::toDomain)
            .collect(Collectors.toList());
    }

    /**
     * Both conditions must hold: the section belongs to this minutes and its type matches exactly.
     */
    @Override
    public List<MinutesSection> findByMinutesIdAndType(String minutesId, String type) {
        return sectionJpaRepository.findByMinutesIdAndType(minutesId, type)
            .stream()
            .map(MinutesSectionEntity::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<MinutesSection> findByMinutesIdAndVerified(String minutesId, Boolean verified) {
        // Only sections of the given minutes are checked. Sections of other minutes are never
        // returned.
        return sectionJpaRepository.findByMinutesIdAndVerified(minutesId, verified)
            .stream()
            .map(MinutesSectionEntity::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<MinutesSection> findByMinutesIdAndLocked(String minutesId, Boolean locked) {
        return sectionJpaRepository.findByMinutesIdAndLocked(minutesId, locked)
            .stream()
            .map(MinutesSectionEntity::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<MinutesSection> findByLockedBy(String lockedBy) {
        // This is not limited to one minutes, so it returns locked sections across all minutes for
        // this user.
        return sectionJpaRepository.findByLockedBy(lockedBy)
            .stream()
            .map(MinutesSectionEntity::toDomain)
            .collect(Collectors.toList());
    }

    /**
     * The returned section comes from the saved entity, not from the argument, so values set while
     * persisting are included.
     */
    @Override
    public MinutesSection save(MinutesSection section) {
        MinutesSectionEntity entity = MinutesSectionEntity.fromDomain(section);
        MinutesSectionEntity savedEntity = sectionJpaRepository.save(entity);
        return savedEntity.toDomain();
    }

    @Override
    public void delete(String sectionId) {
        sectionJpaRepository.deleteById(sectionId);
    }
}
