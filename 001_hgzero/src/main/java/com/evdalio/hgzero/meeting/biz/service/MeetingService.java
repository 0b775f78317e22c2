package com.evdalio.hgzero.meeting.biz.service;

import com.evdalio.hgzero.common.exception.BusinessException;
import com.evdalio.hgzero.common.exception.ErrorCode;
import com.evdalio.hgzero.meeting.biz.domain.Meeting;
import com.evdalio.hgzero.meeting.biz.usecase.in.meeting.CancelMeetingUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.meeting.CreateMeetingUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.meeting.EndMeetingUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.meeting.GetMeetingUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.meeting.StartMeetingUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.out.MeetingReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.MeetingWriter;

import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Slf4j
public class MeetingService implements
        CreateMeetingUseCase,
        StartMeetingUseCase,
        EndMeetingUseCase,
        CancelMeetingUseCase,
        GetMeetingUseCase {
    
    private final MeetingReader meetingReader;
    private final MeetingWriter meetingWriter;
    
    @Override
    @Transactional
    public Meeting createMeeting(CreateMeetingCommand command) {
        log.info("Creating meeting: {}", command.title());
        
        String meetingId = UUID.randomUUID().toString();
        
        Meeting meeting = Meeting.builder()
                .meetingId(meetingId)
                .title(command.title())
                .description(command.description())
                .scheduledAt(command.scheduledAt())
                .status("SCHEDULED")
                .organizerId(command.organizerId())
                .participants(command.participants())
                .templateId(command.templateId())
                .build();
        
        Meeting savedMeeting = meetingWriter.save(meeting);
        log.info("Meeting created successfully: {}", savedMeeting.getMeetingId());
        
        return savedMeeting;
    }
    
    @Override
    @Transactional
    public Meeting startMeeting(String meetingId) {
        log.info("Starting meeting: {}", meetingId);
        
        Meeting meeting = meetingReader.findById(meetingId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        
        if (!"SCHEDULED".equals(meeting.getStatus())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }
        
        meeting.start();
        Meeting updatedMeeting = meetingWriter.save(meeting);
        
        log.info("Meeting started successfully: {}", meetingId);
        return updatedMeeting;
    }
    
    @Override
    @Transactional
    public Meeting endMeeting(String meetingId) {
        log.info("Ending meeting: {}", meetingId);
        
        Meeting meeting = meetingReader.findById(meetingId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        
        if (!"IN_PROGRESS".equals(meeting.getStatus())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }
        
        meeting.end();
        Meeting updatedMeeting = meetingWriter.save(meeting);
        
        log.info("Meeting ended successfully: {}", meetingId);
        return updatedMeeting;
    }
    
    @Override
    @Transactional
    public Meeting cancelMeeting(String meetingId) {
        log.info("Canceling meeting: {}", meetingId);
        
        Meeting meeting = meetingReader.findById(meetingId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        
        if ("COMPLETED".equals(meeting.getStatus()) || "CANCELLED".equals(meeting.getStatus())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }
        
        meeting.cancel();
        Meeting updatedMeeting = meetingWriter.save(meeting);
        
        log.info("Meeting cancelled successfully: {}", meetingId);
        return updatedMeeting;
    }
    
    @Override
    @Transactional(readOnly = true)
    public Meeting getMeeting(String meetingId) {
        log.debug("Getting meeting: {}", meetingId);
        
        return meetingReader.findById(meetingId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
    }
    
    @Override
    @Transactional(readOnly = true)
    public List<Meeting> getMeetingsByOrganizer(String organizerId) {
        log.debug("Getting meetings by organizer: {}", organizerId);
        
        return meetingReader.findByOrganizerId(organizerId);
    }
    
    @Override
    @Transactional(readOnly = true)
    public List<Meeting> getMeetingsByStatus(String status) {
        log.debug("Getting meetings by status: {}", status);
        
        return meetingReader.findByStatus(status);
    }
    
    @Override
    @Transactional(readOnly = true)
    public List<Meeting> getMeetingsByScheduledTime(LocalDateTime startTime, LocalDateTime endTime) {
        log.debug("Getting meetings by scheduled time: {} ~ {}", startTime, endTime);
        
        return meetingReader.findByScheduledTimeBetween(startTime, endTime);
    }
    
    @Override
    @Transactional(readOnly = true)
    public List<Meeting> getMeetingsByOrganizerAndStatus(String organizerId, String status) {
        log.debug("Getting meetings by organizer: {} and status: {}", organizerId, status);
        
        return meetingReader.findByOrganizerIdAndStatus(organizerId, status);
    }
}
