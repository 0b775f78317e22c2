package com.evdalio.hgzero.meeting.biz.service;

import com.evdalio.hgzero.common.exception.BusinessException;
import com.evdalio.hgzero.common.exception.ErrorCode;
import com.evdalio.hgzero.meeting.biz.domain.Meeting;
import com.evdalio.hgzero.meeting.biz.domain.Minutes;
import com.evdalio.hgzero.meeting.biz.domain.MinutesSection;
import com.evdalio.hgzero.meeting.biz.domain.Todo;
import com.evdalio.hgzero.meeting.biz.dto.MinutesDTO;
import com.evdalio.hgzero.meeting.biz.usecase.in.minutes.CreateMinutesUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.minutes.FinalizeMinutesUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.minutes.GetMinutesUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.minutes.UpdateMinutesUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.out.MeetingReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.MinutesReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.MinutesSectionReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.MinutesSectionWriter;
import com.evdalio.hgzero.meeting.biz.usecase.out.MinutesWriter;
import com.evdalio.hgzero.meeting.biz.usecase.out.ParticipantReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.TodoReader;
import com.evdalio.hgzero.meeting.infra.cache.CacheService;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.support.MutableSortDefinition;
import org.springframework.beans.support.PropertyComparator;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 회의록 서비스 구현 (Clean Architecture: Use Case 구현)
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class MinutesService implements 
    CreateMinutesUseCase, 
    UpdateMinutesUseCase, 
    FinalizeMinutesUseCase,
    GetMinutesUseCase {

    private final MinutesReader minutesReader;
    private final MinutesWriter minutesWriter;
    private final MeetingReader meetingReader;
    private final MinutesSectionReader minutesSectionReader;
    private final MinutesSectionWriter minutesSectionWriter;
    private final CacheService cacheService;
    private final ParticipantReader participantReader;
    private final TodoReader todoReader;

    @Override
    @Transactional
    public Minutes createMinutes(CreateMinutesCommand command) {
        log.info("Creating minutes for meeting: {}", command.meetingId());

        // 회의록 ID 생성
        String minutesId = UUID.randomUUID().toString();

        // New minutes start as DRAFT at version 1 with a random UUID as ID, so two calls for the
        // same meeting create two separate records.
        Minutes minutes = Minutes.builder()
            .minutesId(minutesId)
            .meetingId(command.meetingId())
            .title(command.title())
            .status("DRAFT")  // String 값 사용
            .version(1)
            .createdBy(command.createdBy())
            .build();

        // The caller gets the writer's return value, not the object built above.
        Minutes savedMinutes = minutesWriter.save(minutes);
        log.info("Minutes created successfully: {}", savedMinutes.getMinutesId());

        return savedMinutes;
    }

    @Override
    @Transactional
    public Minutes updateMinutesTitle(String minutesId, String title) {
        log.info("Updating minutes title: {}", minutesId);

        Minutes minutes = minutesReader.findById(minutesId)
            .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));

        // Status is compared as a plain string, so only the exact value "FINALIZED" blocks the
        // edit, and that case raises INVALID_INPUT_VALUE rather than a separate code.
        if ("FINALIZED".equals(minutes.getStatus())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }

        // Minutes의 updateTitle 메서드 사용
        minutes.updateTitle(title);

        Minutes updatedMinutes = minutesWriter.save(minutes);
        log.info("Minutes title updated successfully: {}", minutesId);

        return updatedMinutes;
    }

    @Override
    @Transactional
    public Minutes incrementVersion(String minutesId) {
        log.info("Incrementing minutes version: {}", minutesId);

        // No status check is made here, so the version of a finalized record can still be raised.
        Minutes minutes = minutesReader.findById(minutesId)
            .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));

        // Minutes의 incrementVersion 메서드 사용
        minutes.incrementVersion();

        Minutes updatedMinutes = minutesWriter.save(minutes);
        log.info("Minutes version incremented: {} -> {}", minutesId, updatedMinutes.getVersion());

        return updatedMinutes;
    }

    @Override
    @Transactional
    public Minutes finalizeMinutes(String minutesId, String userId) {
        log.info("Finalizing minutes: {} by user: {}", minutesId, userId);

        Minutes minutes = minutesReader.findById(minutesId)
            .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "회의록을 찾을 수 없습니다."));

        // The meeting is loaded only so validateCanConfirm can decide whether userId may confirm
        // these minutes.
        Meeting meeting = meetingReader.findById(minutes.getMeetingId())
            .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "회의 정보를 찾을 수 없습니다."));

        // Minutes 엔티티에 섹션 정보를 설정한 후 validation 수행
        List<MinutesSection> sections = minutesSectionReader.findByMinutesIdOrderByOrder(minutesId);
        
        // Minutes 엔티티 업데이트 - 모든 필드를 포함하여 재생성
        minutes = Minutes.builder()
                .minutesId(minutes.getMinutesId())
                .meetingId(minutes.getMeetingId())
                .title(minutes.getTitle())
                .sections(sections)
                .status(minutes.getStatus())
                .version(minutes.getVersion())
                .createdBy(minutes.getCreatedBy())
                .createdAt(minutes.getCreatedAt())
                .lastModifiedAt(minutes.getLastModifiedAt())
                .lastModifiedBy(minutes.getLastModifiedBy())
                .finalizedBy(minutes.getFinalizedBy())
                .finalizedAt(minutes.getFinalizedAt())
                .build();
        
        // 확정 권한 및 회의록 상태 검증
        minutes.validateCanConfirm(meeting, userId);

        // Locking and finalizing come after validateCanConfirm, so a user who fails the check
        // leaves the record and its sections untouched.
        minutes.lockAllSections(userId);
        minutes.finalize(userId);

        Minutes finalizedMinutes = minutesWriter.save(minutes);

        // The null check covers a reader that returns null, and an empty list saves nothing. Under
        // Spring's default rule, an unchecked exception from any save rolls back the whole
        // finalization, minutes included.
        if (sections != null) {
            for (MinutesSection section : sections) {
                minutesSectionWriter.save(section);
            }
        }

        log.info("Minutes finalized successfully: {}, version: {}", minutesId, finalizedMinutes.getVersion());

        return finalizedMinutes;
    }

    @Override
    @Transactional(readOnly = true)
    public Minutes getMinutes(String minutesId) {
        log.debug("Getting minutes: {}", minutesId);
        // Runs in a read-only transaction and throws rather than returning null when the ID is
        // unknown.
        return minutesReader.findById(minutesId)
            .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
    }

    @Override
    @Transactional(readOnly = true)
    public List<Minutes> getMinutesByMeeting(String meetingId) {
        log.debug("Getting minutes by meeting: {}", meetingId);
        // Unlike getLatestMinutes, this raises no ENTITY_NOT_FOUND and returns whatever list the
        // reader gives.
        return minutesReader.findByMeetingId(meetingId);
    }

    @Override
    @Transactional(readOnly = true)
    public Minutes getLatestMinutes(String meetingId) {
        log.debug("Getting latest minutes for meeting: {}", meetingId);
        // The reader decides which record counts as latest, and a meeting with none raises
        // ENTITY_NOT_FOUND.
        return minutesReader.findLatestByMeetingId(meetingId)
            .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
    }

    @Override
    @Transactional(readOnly = true)
    public List<Minutes> getMinutesByCreator(String createdBy) {
        log.debug("Getting minutes by creator: {}", createdBy);
        return minutesReader.findByCreatedBy(createdBy);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Minutes> getMinutesByStatus(String status) {
        log.debug("Getting minutes by status: {}", status);
        // The status string is passed through as given, so it must match the stored value exactly,
        // for example "DRAFT".
        return minutesReader.findByStatus(status);
    }

    /**
     * 사용자별 회의록 목록 조회 (페이징)
     * @param userId 사용자 ID
     * @param pageable 페이징 정보
     * @return 회의록 DTO 페이지
     */
    @Transactional(readOnly = true)
    public Page<MinutesDTO> getMinutesListByUserId(String userId, Pageable pageable) {
        log.debug("Getting minutes list by userId: {}", userId);

        // 전체 목록 조회
        List<Minutes> minutesList = minutesReader.findByCreatedBy(userId);

        // DTO 변환
                List<MinutesDTO> minutesDTOList = minutesList.stream()
                .map(this::convertToMinutesDTO)
                .collect(Collectors.toList());
        // Each sort order runs as its own stable sort over MinutesDTO bean properties, so the last
        // order becomes the primary key. For example, "title,asc" then "createdAt,desc" orders by
        // createdAt descending and breaks ties by title.
        pageable.getSort().forEach(order -> PropertyComparator.sort(minutesDTOList,
                new MutableSortDefinition(order.getProperty(), order.isIgnoreCase(), order.isAscending())));

        // 페이징 처리 (범위를 벗어난 페이지는 빈 목록)
        int start = (int) Math.min(pageable.getOffset(), minutesDTOList.size());
        // With 25 records, offset 20 and page size 10 give start 20 and end 25, so five items are
        // returned. Offset 40 clamps start to 25, which gives an empty page instead of an
        // exception.
        int end = Math.min((start + pageable.getPageSize()), minutesDTOList.size());

        List<MinutesDTO> pageContent = minutesDTOList.subList(start, end);

        // The total passed is the full list size, so the page count covers every record, not just
        // this slice.
        return new PageImpl<>(pageContent, pageable, minutesDTOList.size());
    }

    /**
     * 회의록 ID로 회의록 DTO 조회
     * @param minutesId 회의록 ID
     * @return 회의록 DTO with 통계 정보
     */
    @Transactional(readOnly = true)
    public MinutesDTO getMinutesById(String minutesId) {
        log.debug("Getting minutes DTO by id: {}", minutesId);

        Minutes minutes = minutesReader.findById(minutesId)
            .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));

        // This is the same lookup as getMinutes, plus the enrichment done by convertToMinutesDTO.
        return convertToMinutesDTO(minutes);
            }

    
    /**
     * 회의록 업데이트 (임시저장)
     * @param minutesId 회의록 ID
     * @param title 회의록 제목
     * @param memo 회의록 메모
     * @param userId 사용자 ID
     * @return 업데이트된 회의록 DTO
     */
    @Transactional
    public MinutesDTO updateMinutes(String minutesId, String title, String memo, String userId) {
        log.info("Updating minutes: {}", minutesId);

        Minutes minutes = minutesReader.findById(minutesId)
            .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));

        // Finalized minutes cannot be edited here either, and they fail with the same
        // INVALID_INPUT_VALUE as updateMinutesTitle.
        if ("FINALIZED".equals(minutes.getStatus())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }

        // Minutes의 updateTitle 메서드 사용 (title이 있을 때만)
        if (title != null) {
            minutes.updateTitle(title);
        }
        // A null title or memo leaves that field unchanged, while an empty string is not null and
        // does overwrite it.
        if (memo != null) {
            minutes.updateMemo(memo);
        }
        
        Minutes updatedMinutes = minutesWriter.save(minutes);
        log.info("Minutes updated successfully: {}", minutesId);
        
        return convertToMinutesDTO(updatedMinutes);
    }
    
    /**
     * 회의록 확정
     * @param minutesId 회의록 ID
     * @param userId 사용자 ID
     * @return 확정된 회의록 DTO
     */
    @Transactional
    public MinutesDTO finalizeMinutesDTO(String minutesId, String userId) {
        log.info("Finalizing minutes: {}", minutesId);
        
        // Runs inside this method's transaction with all of finalizeMinutes' checks, so its errors
        // pass through unchanged before any conversion.
        Minutes finalizedMinutes = finalizeMinutes(minutesId, userId);
        return convertToMinutesDTO(finalizedMinutes);
    }

    /**
     * Minutes 엔티티를 MinutesDTO로 변환 (통계 정보 포함)
     * @param minutes Minutes 엔티티
     * @return MinutesDTO
     */
    private MinutesDTO convertToMinutesDTO(Minutes minutes) {
        // 회의 정보 조회 (회의 제목 등)
        String meetingTitle = "회의 제목 없음";  // 기본값
        // A missing meeting or a failed lookup keeps the default title, so one bad meeting
        // reference does not fail a whole list conversion.
        try {
            Meeting meeting = meetingReader.findById(minutes.getMeetingId()).orElse(null);
            if (meeting != null) {
                meetingTitle = meeting.getTitle();
            }
                        } catch (Exception e) {
            log.warn("회의 정보 조회 실패 - meetingId: {}", minutes.getMeetingId(), e);
        }
        
        // 회의록의 TODO 개수와 완료된 TODO 개수
        List<Todo> todos = todoReader.findByMinutesId(minutes.getMinutesId());
        int todoCount = todos.size();
        int completedTodoCount = (int) todos.stream().filter(todo -> "COMPLETED".equals(todo.getStatus())).count();
        
        // 참석자 수 조회
        int participantCount = 0;  // 기본값 설정
        try {
            // On failure the count stays 0, which cannot be told apart from a meeting with no
            // participants.
            participantCount = participantReader.countParticipantsByMeetingId(minutes.getMeetingId());
                        } catch (Exception e) {
            log.warn("참석자 수 계산 실패 - meetingId: {}", minutes.getMeetingId(), e);
        }
        
        // Sections are not copied into the DTO, while memo, version and the audit fields are.
        return MinutesDTO.builder()
                .minutesId(minutes.getMinutesId())
                .meetingId(minutes.getMeetingId())
                .title(minutes.getTitle())
                .status(minutes.getStatus())
                .version(minutes.getVersion())
                .createdAt(minutes.getCreatedAt())
                .lastModifiedAt(minutes.getLastModifiedAt())
                .createdBy(minutes.getCreatedBy())
                .lastModifiedBy(minutes.getLastModifiedBy())
                .meetingTitle(meetingTitle)
                .todoCount(todoCount)
                .completedTodoCount(completedTodoCount)
                .participantCount(participantCount)
                .memo(minutes.getMemo())
                .build();
    }
}
