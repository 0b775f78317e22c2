/*
 * Moves a recording through READY, RECORDING and STOPPED, saving each step with
 * RecordingRepository. prepareRecording refuses a second active recording for the same meeting and
 * creates a READY entity with a generated REC identifier. Start and stop each load the entity,
 * check that it is in the expected status and move it one step forward, so calls must come in that
 * order. Stopping also hands the recording to TranscriptionServiceImpl to finish stream
 * transcription. Both start and stop publish an event to recording-events asynchronously after
 * saving.
 */
package com.evdalio.hgzero.stt.service;

import com.evdalio.hgzero.common.exception.BusinessException;
import com.evdalio.hgzero.common.exception.ErrorCode;
import com.evdalio.hgzero.stt.domain.Recording;
import com.evdalio.hgzero.stt.dto.RecordingDto;
import com.evdalio.hgzero.stt.event.RecordingEvent;
import com.evdalio.hgzero.stt.event.publisher.EventPublisher;
import com.evdalio.hgzero.stt.repository.entity.RecordingEntity;
import com.evdalio.hgzero.stt.repository.jpa.RecordingRepository;

import java.time.Duration;
import java.time.LocalDateTime;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 녹음 관리 서비스 구현 (READY → RECORDING → STOPPED)
 */
@Service
@RequiredArgsConstructor
public class RecordingServiceImpl implements RecordingService {

    /**
     * This value is the topic property on every recording event; BYTES_PER_SECOND below is 16000
     * samples × 2 bytes × 1 channel = 32000.
     */
    static final String TOPIC = "recording-events";
    /** 16 kHz 16-bit mono PCM */
    static final long BYTES_PER_SECOND = 32000;

    private final RecordingRepository recordingRepository;
    /**
     * The concrete class is injected because completeStreamTranscription is not declared on the
     * TranscriptionService interface.
     */
    private final TranscriptionServiceImpl transcriptionService;
    private final EventPublisher eventPublisher;

    /**
     * Base of the streamUrl returned by prepareRecording; the default applies when the property is
     * not set.
     */
    @Value("${stt.websocket-base-url:ws://localhost:8083}")
    private String websocketBaseUrl;

    @Override
    @Transactional
    public RecordingDto.PrepareResponse prepareRecording(RecordingDto.PrepareRequest request) {
        // What counts as "active" is decided by the repository query. A match fails with
        // DUPLICATE_RESOURCE before anything is saved.
        if (recordingRepository.existsActiveRecordingByMeetingId(request.getMeetingId())) {
            throw new BusinessException(ErrorCode.DUPLICATE_RESOURCE, "이미 진행 중인 녹음이 있습니다");
        }
        // language defaults to ko-KR when the request leaves it null. The storage path is built
        // from the two IDs, so meeting M1 and session S1 give recordings/M1/S1.wav. Speaker and
        // segment counts start at zero.
        RecordingEntity recording = RecordingEntity.fromDomain(Recording.builder()
                .recordingId(Ids.next("REC"))
                .meetingId(request.getMeetingId())
                .sessionId(request.getSessionId())
                .status(Recording.RecordingStatus.READY)
                .language(request.getLanguage() != null ? request.getLanguage() : "ko-KR")
                .storagePath("recordings/" + request.getMeetingId() + "/" + request.getSessionId() + ".wav")
                .speakerCount(0)
                .segmentCount(0)
                .build());
        recordingRepository.save(recording);
        return RecordingDto.PrepareResponse.builder()
                .recordingId(recording.getRecordingId())
                .sessionId(recording.getSessionId())
                .status(recording.getStatus().name())
                .streamUrl(websocketBaseUrl + "/ws/stt/" + recording.getSessionId())
                .storagePath(recording.getStoragePath())
                .estimatedInitTime(1100)
                .build();
    }

    @Override
    @Transactional
    public RecordingDto.StatusResponse startRecording(String recordingId, RecordingDto.StartRequest request) {
        RecordingEntity recording = findRecording(recordingId);
        // Only a READY recording can start. Calling start again fails with
        // INVALID_STATUS_TRANSITION because the status is already RECORDING.
        requireStatus(recording, Recording.RecordingStatus.READY);
        recording.start(LocalDateTime.now());
        recordingRepository.save(recording);
        // The event is sent only after the save call. Publishing is asynchronous and its errors
        // are only logged, so a publish failure never undoes the start.
        eventPublisher.publishAsync(TOPIC, RecordingEvent.RecordingStarted.of(recordingId, recording.getMeetingId(),
                recording.getSessionId(), request.getStartedBy(), recording.getLanguage()));
        return statusOf(recording);
    }

    @Override
    @Transactional
    public RecordingDto.StatusResponse stopRecording(String recordingId, RecordingDto.StopRequest request) {
        RecordingEntity recording = findRecording(recordingId);
        requireStatus(recording, Recording.RecordingStatus.RECORDING);
        LocalDateTime endTime = LocalDateTime.now();
        // Duration is cut down to whole seconds, and the file size is estimated from it rather
        // than measured. For example, 90 s × 32000 = 2,880,000 bytes; the int is widened to long
        // for the multiplication.
        int duration = (int) Duration.between(recording.getStartTime(), endTime).toSeconds();
        recording.stop(endTime, duration, duration * BYTES_PER_SECOND);
        recordingRepository.save(recording);
        // This runs inside the same transaction as the stop. An unchecked exception here rolls
        // back the STOPPED status, and no stop event is sent.
        transcriptionService.completeStreamTranscription(recording);
        eventPublisher.publishAsync(TOPIC, RecordingEvent.RecordingStopped.of(recordingId, recording.getMeetingId(),
                request.getStoppedBy(), recording.getStartTime(), duration, recording.getFileSize(), recording.getStoragePath()));
        return statusOf(recording);
    }

    @Override
    @Transactional(readOnly = true)
    public RecordingDto.DetailResponse getRecording(String recordingId) {
        RecordingEntity recording = findRecording(recordingId);
        return RecordingDto.DetailResponse.builder()
                .recordingId(recording.getRecordingId())
                .meetingId(recording.getMeetingId())
                .sessionId(recording.getSessionId())
                .status(recording.getStatus().name())
                .startTime(recording.getStartTime())
                .endTime(recording.getEndTime())
                .duration(recording.getDuration())
                .speakerCount(recording.getSpeakerCount())
                .segmentCount(recording.getSegmentCount())
                .storagePath(recording.getStoragePath())
                .language(recording.getLanguage())
                .build();
    }

    private RecordingEntity findRecording(String recordingId) {
        // An unknown ID fails with ENTITY_NOT_FOUND; every public method except prepareRecording
        // goes through this lookup.
        return recordingRepository.findById(recordingId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "녹음을 찾을 수 없습니다"));
    }

    private static void requireStatus(RecordingEntity recording, Recording.RecordingStatus expected) {
        // The message includes the actual current status so the caller can see why the transition
        // was refused.
        if (recording.getStatus() != expected) {
            throw new BusinessException(ErrorCode.INVALID_STATUS_TRANSITION,
                    "녹음 상태가 " + recording.getStatus() + " 이므로 처리할 수 없습니다");
        }
    }

    private static RecordingDto.StatusResponse statusOf(RecordingEntity recording) {
        return RecordingDto.StatusResponse.builder()
                .recordingId(recording.getRecordingId())
                .status(recording.getStatus().name())
                .startTime(recording.getStartTime())
                .endTime(recording.getEndTime())
                .duration(recording.getDuration())
                .fileSize(recording.getFileSize())
                .storagePath(recording.getStoragePath())
                .build();
    }
}
