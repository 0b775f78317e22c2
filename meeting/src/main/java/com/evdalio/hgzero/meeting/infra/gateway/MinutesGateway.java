package com.evdalio.hgzero.meeting.infra.gateway;

import com.evdalio.hgzero.meeting.biz.domain.Minutes;
import com.evdalio.hgzero.meeting.biz.usecase.out.MinutesReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.MinutesWriter;
import com.evdalio.hgzero.meeting.infra.gateway.entity.MinutesEntity;
import com.evdalio.hgzero.meeting.infra.gateway.repository.MinutesJpaRepository;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 회의록 데이터 접근 게이트웨이 구현체
 * MinutesReader와 MinutesWriter 인터페이스를 구현
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class MinutesGateway implements MinutesReader, MinutesWriter {

    private final MinutesJpaRepository minutesJpaRepository;

    @Override
    public Optional<Minutes> findById(String minutesId) {
        return minutesJpaRepository.findById(minutesId)
                .map(MinutesEntity::toDomain);
    }

    @Override
    public List<Minutes> findByMeetingId(String meetingId) {
        return minutesJpaRepository.findByMeetingId(meetingId)
                .stream()
                .map(MinutesEntity::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public Optional<Minutes> findLatestByMeetingId(String meetingId) {
        // Latest means the highest version number, not the newest timestamp.
        return minutesJpaRepository.findFirstByMeetingIdOrderByVersionDesc(meetingId)
                .map(MinutesEntity::toDomain);
    }

    @Override
    public List<Minutes> findByCreatedBy(String createdBy) {
        return minutesJpaRepository.findByCreatedBy(createdBy)
                .stream()
                .map(MinutesEntity::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Minutes> findByStatus(String status) {
        return minutesJpaRepository.findByStatus(status)
                .stream()
                .map(MinutesEntity::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Minutes> findByFinalizedBy(String finalizedBy) {
        return minutesJpaRepository.findByFinalizedBy(finalizedBy)
                .stream()
                .map(MinutesEntity::toDomain)
                .collect(Collectors.toList());
    }

    /**
     * Upsert by minutesId. For an existing row the title, a non-null memo, finalization and a version
     * bump are applied; other fields of the argument are ignored.
     */
    @Override
    public Minutes save(Minutes minutes) {
        // 기존 회의록 확인
        MinutesEntity entity = minutesJpaRepository.findById(minutes.getMinutesId())
                .orElse(null);
        
        // For an existing row the title is written on every save, while memo, finalization and
        // version change only when the argument carries them.
        if (entity != null) {
            // 기존 회의록 업데이트
            entity.updateTitle(minutes.getTitle());
            if (minutes.getMemo() != null) {
                entity.updateMemo(minutes.getMemo());
            }
            // Finalizing happens only for status exactly "FINALIZED" and uses the argument's
            // finalizedBy; any other status, including DRAFT, leaves the stored status untouched
            // in this branch.
            if (minutes.getStatus() != null && minutes.getStatus().equals("FINALIZED")) {
                entity.finalize(minutes.getFinalizedBy());
            }
            // The argument's version value is not copied: any non-null version just calls
            // updateVersion on the stored row, so passing version 3 for a row at version 5 still
            // goes through the entity's own rule.
            if (minutes.getVersion() != null) {
                entity.updateVersion();
            }
        } else {
            // 새 회의록 생성
            entity = MinutesEntity.fromDomain(minutes);
        }
        
        // Returns the saved entity mapped back, so the result shows the stored fields rather than
        // the argument's.
        MinutesEntity savedEntity = minutesJpaRepository.save(entity);
        return savedEntity.toDomain();
    }

    @Override
    public void delete(String minutesId) {
        minutesJpaRepository.deleteById(minutesId);
    }
}
