package com.evdalio.hgzero.meeting.infra.gateway;

import com.evdalio.hgzero.meeting.biz.domain.MinutesSection;
import com.evdalio.hgzero.meeting.biz.usecase.out.MinutesSectionReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.MinutesSectionWriter;
import com.evdalio.hgzero.meeting.infra.gateway.entity.MinutesSectionEntity;
import com.evdalio.hgzero.meeting.infra.gateway.repository.MinutesJpaRepository;
import com.evdalio.hgzero.meeting.infra.gateway.repository.MinutesSectionJpaRepository;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 회의록 섹션 정보를 제공하는 Gateway 구현체
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class MinutesSectionGateway implements MinutesSectionReader, MinutesSectionWriter {

    /**
     * Backs every read, the save and the delete.
     */
    private final MinutesSectionJpaRepository sectionJpaRepository;
    /**
     * Used only when saving a section that has no stored row, to link it to its owning minutes.
     */
    private final MinutesJpaRepository minutesJpaRepository;

    /**
     * An id with no stored row gives an empty Optional rather than an exception.
     */
    @Override
    public Optional<MinutesSection> findById(String sectionId) {
        return sectionJpaRepository.findById(sectionId)
                .map(MinutesSectionEntity::toDomain);
    }

    @Override
    public List<MinutesSection> findByMinutesIdOrderByOrder(String minutesId) {
        // The ascending order comes from the repository method name. A minutes id with no sections
        // gives an empty list.
        return sectionJpaRepository.findByMinutesIdOrderByOrderAsc(minutesId)
                .stream()
                .map(MinutesSectionEntity::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<MinutesSection> findByMinutesIdAndType(String minutesId, String type) {
        return sectionJpaRepository.findByMinutesIdAndType(minutesId, type)
                .stream()
                .map(MinutesSectionEntity::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<MinutesSection> findByMinutesIdAndVerified(String minutesId, Boolean verified) {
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

    /**
     * Finds sections across all minutes whose lock holder matches this value.
     */
    @Override
    public List<MinutesSection> findByLockedBy(String lockedBy) {
        return sectionJpaRepository.findByLockedBy(lockedBy)
                .stream()
                .map(MinutesSectionEntity::toDomain)
                .collect(Collectors.toList());
    }

    /**
     * For an existing section the title, content, lock state and verification are applied. Only a
     * section with no stored row is built in full from the domain object.
     */
    @Override
    public MinutesSection save(MinutesSection section) {
        // 기존 엔티티를 조회하거나 새로 생성
        MinutesSectionEntity entity = sectionJpaRepository.findById(section.getSectionId())
                .orElse(null);

        // The domain object's sectionId decides the branch: a stored row is updated, and otherwise
        // a new entity is created.
        if (entity != null) {
            // 기존 엔티티 업데이트 - 필드별 개별 업데이트
            entity.update(section.getTitle(), section.getContent());
            // Locked is a Boolean, so it has three cases. True locks with the section's lockedBy,
            // false unlocks, and null leaves the stored lock as it is. For example, locked=null on
            // a locked row keeps it locked.
            if (section.getLocked() != null && section.getLocked()) {
                entity.lock(section.getLockedBy());
            } else if (section.getLocked() != null && !section.getLocked()) {
                entity.unlock();
            }

            // Only a true flag is applied. False or null never clears a verification the stored
            // row already has.
            if (section.getVerified() != null && section.getVerified()) {
                entity.verify();
            }
        } else {
            // 새 엔티티 생성
            entity = MinutesSectionEntity.fromDomain(section);
            // The minutes are linked through a reference obtained by id, so the minutes row does
            // not have to be loaded here.
            entity.linkMinutes(minutesJpaRepository.getReferenceById(section.getMinutesId()));
        }
        
        // The instance returned by save is converted, so values the persistence layer sets while
        // saving show up in the returned domain object.
        MinutesSectionEntity savedEntity = sectionJpaRepository.save(entity);
        return savedEntity.toDomain();
    }

    @Override
    public void delete(String sectionId) {
        sectionJpaRepository.deleteById(sectionId);
    }
}
