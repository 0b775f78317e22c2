package com.evdalio.hgzero.meeting.biz.service;

import com.evdalio.hgzero.common.exception.BusinessException;
import com.evdalio.hgzero.common.exception.ErrorCode;
import com.evdalio.hgzero.meeting.biz.domain.Minutes;
import com.evdalio.hgzero.meeting.biz.dto.MinutesDTO;
import com.evdalio.hgzero.meeting.biz.usecase.in.minutes.CreateMinutesUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.minutes.FinalizeMinutesUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.minutes.GetMinutesUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.minutes.UpdateMinutesUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.out.MinutesReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.MinutesWriter;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Slf4j
public class MinutesService implements
        CreateMinutesUseCase,
        UpdateMinutesUseCase,
        FinalizeMinutesUseCase,
        GetMinutesUseCase {
    
    private final MinutesReader minutesReader;
    private final MinutesWriter minutesWriter;
    
    @Override
    @Transactional
    public Minutes createMinutes(CreateMinutesCommand command) {
        log.info("Creating minutes for meeting: {}", command.meetingId());
        
        String minutesId = UUID.randomUUID().toString();
        
        Minutes minutes = Minutes.builder()
                .minutesId(minutesId)
                .meetingId(command.meetingId())
                .title(command.title())
                .status("DRAFT")
                .version(1)
                .createdBy(command.createdBy())
                .build();
        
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
        
        if ("FINALIZED".equals(minutes.getStatus())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }
        
        minutes.updateTitle(title);
        Minutes updatedMinutes = minutesWriter.save(minutes);
        
        log.info("Minutes title updated successfully: {}", minutesId);
        return updatedMinutes;
    }
    
    @Override
    @Transactional
    public Minutes incrementVersion(String minutesId) {
        log.info("Incrementing minutes version: {}", minutesId);
        
        Minutes minutes = minutesReader.findById(minutesId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        
        minutes.incrementVersion();
        Minutes updatedMinutes = minutesWriter.save(minutes);
        
        log.info("Minutes version incremented: {} -> {}", 
                minutesId, updatedMinutes.getVersion());
        return updatedMinutes;
    }
    
    @Override
    @Transactional
    public Minutes finalizeMinutes(String minutesId, String userId) {
        log.info("Finalizing minutes: {}", minutesId);
        
        Minutes minutes = minutesReader.findById(minutesId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        
        if ("FINALIZED".equals(minutes.getStatus())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }
        
        minutes.finalize(userId);
        Minutes finalizedMinutes = minutesWriter.save(minutes);
        
        log.info("Minutes finalized successfully: {}", minutesId);
        return finalizedMinutes;
    }
    
    @Override
    @Transactional(readOnly = true)
    public Minutes getMinutes(String minutesId) {
        log.debug("Getting minutes: {}", minutesId);
        
        return minutesReader.findById(minutesId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
    }
    
    @Override
    @Transactional(readOnly = true)
    public List<Minutes> getMinutesByMeeting(String meetingId) {
        log.debug("Getting minutes by meeting: {}", meetingId);
        
        return minutesReader.findByMeetingId(meetingId);
    }
    
    @Override
    @Transactional(readOnly = true)
    public Minutes getLatestMinutes(String meetingId) {
        log.debug("Getting latest minutes for meeting: {}", meetingId);
        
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
        
        return minutesReader.findByStatus(status);
    }
    
    /**
     * Get minutes list by userId with pagination
     */
    @Transactional(readOnly = true)
    public Page<MinutesDTO> getMinutesListByUserId(String userId, Pageable pageable) {
        log.debug("Getting minutes list by userId: {}", userId);
        
        List<Minutes> minutesList = minutesReader.findByCreatedBy(userId);
        List<MinutesDTO> minutesDTOList = minutesList.stream()
                .map(this::convertToMinutesDTO)
                .collect(Collectors.toList());
        
        // Manual pagination
        int start = (int) Math.min(pageable.getOffset(), minutesDTOList.size());
        int end = Math.min((start + pageable.getPageSize()), minutesDTOList.size());
        List<MinutesDTO> pageContent = minutesDTOList.subList(start, end);
        
        return new PageImpl<>(pageContent, pageable, minutesDTOList.size());
    }
    
    /**
     * Get minutes DTO by id
     */
    @Transactional(readOnly = true)
    public MinutesDTO getMinutesById(String minutesId) {
        log.debug("Getting minutes DTO by id: {}", minutesId);
        
        Minutes minutes = minutesReader.findById(minutesId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        
        return convertToMinutesDTO(minutes);
    }
    
    /**
     * Update minutes; only the title is applied, memo is ignored
     */
    @Transactional
    public MinutesDTO updateMinutes(String minutesId, String title, String memo, String userId) {
        log.info("Updating minutes: {}", minutesId);
        
        Minutes minutes = minutesReader.findById(minutesId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        
        if ("FINALIZED".equals(minutes.getStatus())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }
        
        if (title != null) {
            minutes.updateTitle(title);
        }
        
        Minutes updatedMinutes = minutesWriter.save(minutes);
        
        log.info("Minutes updated successfully: {}", minutesId);
        return convertToMinutesDTO(updatedMinutes);
    }
    
    /**
     * Finalize minutes and return DTO
     */
    @Transactional
    public MinutesDTO finalizeMinutesDTO(String minutesId, String userId) {
        log.info("Finalizing minutes: {}", minutesId);
        
        Minutes finalizedMinutes = finalizeMinutes(minutesId, userId);
        return convertToMinutesDTO(finalizedMinutes);
    }
    
    /**
     * Convert Minutes domain to MinutesDTO
     */
    private MinutesDTO convertToMinutesDTO(Minutes minutes) {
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
                .meetingTitle("임시 회의 제목") // placeholder
                .todoCount(0) // placeholder
                .completedTodoCount(0) // placeholder
                .memo("") // placeholder
                .build();
    }
}
