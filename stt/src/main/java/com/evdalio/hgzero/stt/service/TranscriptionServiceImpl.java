/*
 * Turns audio into stored transcript segments and a whole-recording transcription, along two
 * paths. Streaming recognizes one chunk synchronously, saves it as a segment, refreshes the
 * recording's speaker and segment counts and publishes events; completeStreamTranscription later
 * builds the whole result from the stored segments. Batch submits a file to the speech engine and
 * keeps the job-to-recording link in batchJobs; processBatchCallback then saves the returned
 * segments and completes everything in one step. Both paths end in completeTranscription, which
 * totals the segments, saves the transcription through saveTranscription and publishes
 * TranscriptionCompleted. getTranscription reads the result back, optionally with segments.
 */
package com.evdalio.hgzero.stt.service;

import com.evdalio.hgzero.common.exception.BusinessException;
import com.evdalio.hgzero.common.exception.ErrorCode;
import com.evdalio.hgzero.stt.domain.Recording;
import com.evdalio.hgzero.stt.dto.TranscriptSegmentDto;
import com.evdalio.hgzero.stt.dto.TranscriptionDto;
import com.evdalio.hgzero.stt.event.TranscriptionEvent;
import com.evdalio.hgzero.stt.event.publisher.EventPublisher;
import com.evdalio.hgzero.stt.repository.entity.RecordingEntity;
import com.evdalio.hgzero.stt.repository.entity.TranscriptSegmentEntity;
import com.evdalio.hgzero.stt.repository.entity.TranscriptionEntity;
import com.evdalio.hgzero.stt.repository.jpa.RecordingRepository;
import com.evdalio.hgzero.stt.repository.jpa.TranscriptSegmentRepository;
import com.evdalio.hgzero.stt.repository.jpa.TranscriptionRepository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 음성 변환 서비스 구현: 음성 인식 엔진으로 조각을 인식해 세그먼트로 저장하고, 배치 결과를 모은다
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class TranscriptionServiceImpl implements TranscriptionService {

    /**
     * Topic for every event this class publishes: segment created, low-confidence warning and
     * transcription completed.
     */
    static final String TOPIC = "transcription-events";
    /**
     * Strict threshold: a confidence below 0.6 sets the warning flag, so 0.59 warns and 0.6 does
     * not. Streamed and batch segments use the same rule.
     */
    private static final double LOW_CONFIDENCE = 0.6;

    private final TranscriptionRepository transcriptionRepository;
    private final TranscriptSegmentRepository segmentRepository;
    private final RecordingRepository recordingRepository;
    private final EventPublisher eventPublisher;
    private final SpeechEngine speechEngine;
    private final SpeakerServiceImpl speakerService;

    /** 배치 작업 ID → 녹음 ID (콜백에는 녹음 ID 가 없다) */
    private final Map<String, String> batchJobs = new ConcurrentHashMap<>();

    /**
     * Used when a batch request names no callbackUrl, and echoed back in the batch response.
     */
    @Value("${stt.batch-callback-url:http://127.0.0.1:8083/api/v1/stt/transcription/batch/callback}")
    private String defaultCallbackUrl;

    /**
     * Recognizes one audio chunk in the recording's language and stores it as one segment, in the
     * same transaction as the recording's count update. A missing recording throws
     * ENTITY_NOT_FOUND before the engine is called.
     */
    @Override
    @Transactional
    public TranscriptSegmentDto.Response processAudioStream(TranscriptionDto.StreamRequest request) {
        RecordingEntity recording = findRecording(request.getRecordingId());
        SpeechEngine.Recognition recognition = speechEngine.transcribe(Ids.audio(request.getAudioData()), recording.getLanguage());
        // Example: confidence 0.45 gives warning true, so the segment is flagged and a
        // LowConfidenceWarning follows the SegmentCreated event.
        boolean warning = recognition.confidence() < LOW_CONFIDENCE;
        // The speaker id also fills speakerName because a streamed chunk carries no name. It may
        // be null, as it is for silent chunks in the tests.
        String speakerId = Ids.speakerId(recognition.profileId());

        TranscriptSegmentEntity segment = TranscriptSegmentEntity.builder()
                .segmentId(Ids.next("SEG"))
                .recordingId(recording.getRecordingId())
                .text(recognition.text())
                .speakerId(speakerId)
                .speakerName(speakerId)
                .timestamp(request.getTimestamp())
                .duration(recognition.duration())
                .confidence(recognition.confidence())
                .warningFlag(warning)
                .chunkIndex(request.getChunkIndex())
                .build();
        segmentRepository.save(segment);
        speakerService.updateStatistics(speakerId);

        // Both counts are re-read from the stored segments after the save rather than incremented,
        // so they follow what is stored for the recording. Statistic rows whose first column is
        // null are left out of the speaker count.
        recording.updateSpeakerCount((int) segmentRepository.getSpeakerStatisticsByRecording(recording.getRecordingId())
                .stream().filter(row -> row[0] != null).count());
        recording.updateSegmentCount(segmentRepository.countByRecordingId(recording.getRecordingId()).intValue());
        recordingRepository.save(recording);

        // The request timestamp is read as epoch milliseconds and converted to a local date-time
        // in the server's default zone, only for the event. The segment and the response keep the
        // raw milliseconds.
        LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(request.getTimestamp()), ZoneId.systemDefault());
        eventPublisher.publishAsync(TOPIC, TranscriptionEvent.SegmentCreated.of(segment.getSegmentId(),
                recording.getRecordingId(), recording.getMeetingId(), segment.getText(), speakerId, speakerId, time,
                segment.getDuration(), segment.getConfidence(), warning));
        if (warning) {
            eventPublisher.publishAsync(TOPIC, TranscriptionEvent.LowConfidenceWarning.of(segment.getSegmentId(),
                    recording.getRecordingId(), recording.getMeetingId(), segment.getText(), speakerId, segment.getConfidence()));
        }

        // The segment id is returned as transcriptId, since no transcription row exists yet for a
        // recording that is still streaming.
        return TranscriptSegmentDto.Response.builder()
                .transcriptId(segment.getSegmentId())
                .recordingId(recording.getRecordingId())
                .text(segment.getText())
                .speakerId(speakerId)
                .speakerName(speakerId)
                .timestamp(segment.getTimestamp())
                .duration(segment.getDuration())
                .confidence(segment.getConfidence())
                .warningFlag(warning)
                .build();
    }

    /**
     * Not transactional: it only records the job, hands the bytes to the engine and returns at
     * once with status PROCESSING. Results arrive later through processBatchCallback.
     */
    @Override
    public TranscriptionDto.BatchResponse transcribeAudioBatch(TranscriptionDto.BatchRequest request, MultipartFile audioFile) {
        RecordingEntity recording = findRecording(request.getRecordingId());
        String jobId = Ids.next("JOB");
        // Values in the request win; otherwise the configured callback URL and the recording's own
        // language are used.
        String callbackUrl = request.getCallbackUrl() != null ? request.getCallbackUrl() : defaultCallbackUrl;
        String language = request.getLanguage() != null ? request.getLanguage() : recording.getLanguage();
        try {
            // The job is registered before submission, so a callback that arrives while
            // submitBatch is still running can already find its recording.
            batchJobs.put(jobId, recording.getRecordingId());
            speechEngine.submitBatch(jobId, audioFile.getBytes(), language, callbackUrl);
        } catch (IOException e) {
            // A failure to read the uploaded bytes is rethrown unchecked.
            throw new UncheckedIOException(e);
        }
        // The completion estimate is the audio length in whole seconds, with a minimum of 5. A
        // 96,044-byte file gives 96,044 / 32,000 = 3 by integer division, which is raised to 5.
        return TranscriptionDto.BatchResponse.builder()
                .jobId(jobId)
                .recordingId(recording.getRecordingId())
                .status("PROCESSING")
                // 16 kHz 16-bit mono: 32,000 bytes per second of audio, at least 5 seconds
                .estimatedCompletionTime(LocalDateTime.now().plusSeconds(Math.max(5, audioFile.getSize() / RecordingServiceImpl.BYTES_PER_SECOND)))
                .callbackUrl(callbackUrl)
                .build();
    }

    /**
     * Handles the engine's callback for a batch job. The job id is removed from batchJobs, so a
     * job links to its recording only once. An unknown or repeated job id yields a null
     * recordingId: the segments are still saved with no recording, and the recording update is
     * skipped.
     */
    @Override
    @Transactional
    public TranscriptionDto.CompleteResponse processBatchCallback(TranscriptionDto.BatchCallbackRequest request) {
        String recordingId = batchJobs.remove(request.getJobId());
        // A null segment list is treated as empty, which still completes a transcription with zero
        // segments and a zero average. Each returned segment gets a new local id, and the engine's
        // transcriptId is kept beside it.
        List<TranscriptSegmentEntity> segments = (request.getSegments() != null ? request.getSegments() : List.<TranscriptSegmentDto.Detail>of())
                .stream().map(detail -> TranscriptSegmentEntity.builder()
                        .segmentId(Ids.next("SEG"))
                        .transcriptId(detail.getTranscriptId())
                        .recordingId(recordingId)
                        .text(detail.getText())
                        .speakerId(detail.getSpeakerId())
                        .speakerName(detail.getSpeakerName())
                        .timestamp(detail.getTimestamp())
                        .duration(detail.getDuration())
                        .confidence(detail.getConfidence())
                        .warningFlag(detail.getConfidence() != null && detail.getConfidence() < LOW_CONFIDENCE)
                        .build())
                .toList();
        segments.forEach(segmentRepository::save);
        // Speaker statistics are updated once per distinct speaker id in this callback, not once
        // per segment.
        segments.stream().map(TranscriptSegmentEntity::getSpeakerId).distinct().forEach(speakerService::updateStatistics);

        RecordingEntity recording = recordingId != null ? recordingRepository.findById(recordingId).orElse(null) : null;
        Totals totals = completeTranscription(recordingId, recording != null ? recording.getMeetingId() : null, segments);
        if (recording != null) {
            // The recording is set to COMPLETED and its counts are overwritten with this
            // callback's totals. The request status is only echoed in the response.
            recording.updateStatus(Recording.RecordingStatus.COMPLETED);
            recording.updateSegmentCount(totals.segmentCount());
            recording.updateSpeakerCount(totals.speakerCount());
            recordingRepository.save(recording);
        }

        return TranscriptionDto.CompleteResponse.builder()
                .jobId(request.getJobId())
                .recordingId(recordingId)
                .status(request.getStatus())
                .segmentCount(totals.segmentCount())
                .totalDuration(totals.totalDuration())
                .averageConfidence(totals.averageConfidence())
                .build();
    }

    /**
     * 실시간 세그먼트로 녹음의 전체 변환 결과를 만든다 (녹음 중지 시)
     */
    void completeStreamTranscription(RecordingEntity recording) {
        // Segments are read in timestamp order, so the full text follows speaking order. With no
        // segments nothing is saved or published, and getTranscription keeps returning not found.
        List<TranscriptSegmentEntity> segments = segmentRepository.findByRecordingIdOrderByTimestamp(recording.getRecordingId());
        if (!segments.isEmpty()) {
            completeTranscription(recording.getRecordingId(), recording.getMeetingId(), segments);
        }
    }

    /**
     * Totals returned by completeTranscription; totalDuration is in whole seconds.
     */
    record Totals(int segmentCount, int totalDuration, double averageConfidence, int speakerCount) {
    }

    /**
     * 세그먼트로 전체 변환 결과를 저장하고 TranscriptionCompleted 를 발행한다
     */
    private Totals completeTranscription(String recordingId, String meetingId, List<TranscriptSegmentEntity> segments) {
        // Durations are summed as doubles and truncated once, so 1.8 + 0.6 + 1.2 = 3.6 gives 3. A
        // null duration counts as 0.
        int totalDuration = (int) segments.stream().mapToDouble(s -> s.getDuration() != null ? s.getDuration() : 0).sum();
        // A null confidence counts as 0 and still counts toward the mean. An empty list averages
        // to 0.
        double averageConfidence = segments.stream()
                .mapToDouble(s -> s.getConfidence() != null ? s.getConfidence() : 0).average().orElse(0);
        // Texts are joined with single spaces in list order.
        String fullText = String.join(" ", segments.stream().map(TranscriptSegmentEntity::getText).toList());
        // Null speaker ids, such as those of silent chunks, are not counted.
        int speakerCount = (int) segments.stream().map(TranscriptSegmentEntity::getSpeakerId)
                .filter(Objects::nonNull).distinct().count();
        String transcriptId = saveTranscription(recordingId, fullText, segments.size(), totalDuration, averageConfidence, speakerCount);
        eventPublisher.publishAsync(TOPIC, TranscriptionEvent.TranscriptionCompleted.of(transcriptId, recordingId, meetingId,
                fullText, segments.size(), totalDuration, averageConfidence, speakerCount));
        return new Totals(segments.size(), totalDuration, averageConfidence, speakerCount);
    }

    /**
     * 녹음의 전체 변환 결과 저장 (이미 있으면 같은 ID 로 갱신); 변환 결과 ID 반환
     */
    private String saveTranscription(String recordingId, String fullText, int segmentCount, int totalDuration,
                             double averageConfidence, int speakerCount) {
        // With a null recordingId there is nothing to look up, so a new TRS id is drawn each time.
        String transcriptId = (recordingId != null ? transcriptionRepository.findByRecordingId(recordingId) : java.util.Optional.<TranscriptionEntity>empty())
                .map(TranscriptionEntity::getTranscriptId).orElse(Ids.next("TRS"));
        TranscriptionEntity transcription = TranscriptionEntity.builder()
                .transcriptId(transcriptId)
                .recordingId(recordingId)
                .fullText(fullText)
                .segmentCount(segmentCount)
                .totalDuration(totalDuration)
                .averageConfidence(averageConfidence)
                .speakerCount(speakerCount)
                .completedAt(LocalDateTime.now())
                .build();
        transcriptionRepository.save(transcription);
        return transcriptId;
    }

    @Override
    @Transactional(readOnly = true)
    public TranscriptionDto.Response getTranscription(String recordingId, Boolean includeSegments, String speakerId) {
        // Throws ENTITY_NOT_FOUND while no transcription row exists for the recording, which holds
        // until a completion has run for it.
        TranscriptionEntity transcription = transcriptionRepository.findByRecordingId(recordingId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "변환 결과를 찾을 수 없습니다"));
        List<TranscriptSegmentDto.Detail> segments = null;
        // Segments are loaded only when includeSegments is true; null or false leaves segments
        // null. speakerId filters only this list, not the totals, which come from the stored
        // transcription.
        if (Boolean.TRUE.equals(includeSegments)) {
            List<TranscriptSegmentEntity> entities = speakerId == null
                    ? segmentRepository.findByRecordingIdOrderByTimestamp(recordingId)
                    : segmentRepository.findByRecordingIdAndSpeakerIdOrderByTimestamp(recordingId, speakerId);
            // Each detail's transcriptId carries the segment id.
            segments = entities.stream().map(s -> TranscriptSegmentDto.Detail.builder()
                    .transcriptId(s.getSegmentId())
                    .text(s.getText())
                    .speakerId(s.getSpeakerId())
                    .speakerName(s.getSpeakerName())
                    .timestamp(s.getTimestamp())
                    .duration(s.getDuration())
                    .confidence(s.getConfidence())
                    .build()).toList();
        }
        return TranscriptionDto.Response.builder()
                .recordingId(recordingId)
                .fullText(transcription.getFullText())
                .segmentCount(transcription.getSegmentCount())
                .totalDuration(transcription.getTotalDuration())
                .averageConfidence(transcription.getAverageConfidence())
                .speakerCount(transcription.getSpeakerCount())
                .segments(segments)
                .build();
    }

    /**
     * Shared lookup for the stream and batch entry points. It throws ENTITY_NOT_FOUND with the
     * message the API returns for a missing recording.
     */
    private RecordingEntity findRecording(String recordingId) {
        return recordingRepository.findById(recordingId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "녹음을 찾을 수 없습니다"));
    }
}
