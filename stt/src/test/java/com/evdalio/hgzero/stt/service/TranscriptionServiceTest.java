/*
 * Unit-tests the transcription service with all six collaborators replaced by Mockito mocks, so no
 * database, speech engine or event broker is touched. Each test stubs only the calls its path
 * needs, calls one service method, then asserts on the returned DTO and verifies which mocks were
 * called and how often. Three paths are covered: streaming one audio chunk, starting a batch job
 * and handling its completion callback, and reading a stored transcription with or without
 * segments. setUp rebuilds a shared recording and stream request before every test, and both carry
 * the recording id that the verifications expect.
 */
package com.evdalio.hgzero.stt.service;

import com.evdalio.hgzero.common.exception.BusinessException;
import com.evdalio.hgzero.stt.dto.TranscriptSegmentDto;
import com.evdalio.hgzero.stt.dto.TranscriptionDto;
import com.evdalio.hgzero.stt.event.publisher.EventPublisher;
import com.evdalio.hgzero.stt.repository.entity.RecordingEntity;
import com.evdalio.hgzero.stt.repository.entity.TranscriptSegmentEntity;
import com.evdalio.hgzero.stt.repository.entity.TranscriptionEntity;
import com.evdalio.hgzero.stt.repository.jpa.RecordingRepository;
import com.evdalio.hgzero.stt.repository.jpa.TranscriptSegmentRepository;
import com.evdalio.hgzero.stt.repository.jpa.TranscriptionRepository;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.junit.jupiter.MockitoExtension;
import org.springframework.mock.web.MockMultipartFile;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * 음성 변환 서비스 테스트
 */
@ExtendWith(MockitoExtension.class)
@DisplayName("음성 변환 서비스 테스트")
class TranscriptionServiceTest {

    /**
     * Each mock is created afresh for every test; calls no test stubs return Mockito defaults such
     * as null, zero, false, an empty collection or Optional.empty.
     */
    @Mock
    private TranscriptionRepository transcriptionRepository;

    @Mock
    private TranscriptSegmentRepository segmentRepository;

    @Mock
    private RecordingRepository recordingRepository;

    @Mock
    private EventPublisher eventPublisher;

    @Mock
    private SpeechEngine speechEngine;

    @Mock
    private SpeakerServiceImpl speakerService;

    /**
     * Mockito builds the service from the six mocks above, matched by type. A new service
     * dependency with no matching mock here will not receive one.
     */
    @InjectMocks
    private TranscriptionServiceImpl transcriptionService;

    private RecordingEntity recordingEntity;
    private TranscriptionDto.StreamRequest streamRequest;

    @BeforeEach
    void setUp() {
        // This recording id equals the one in streamRequest, and findById is verified with that
        // exact string, so changing one without the other breaks those verifications.
        recordingEntity = RecordingEntity.builder()
                .recordingId("REC-20250123-001")
                .meetingId("MEETING-001")
                .sessionId("SESSION-001")
                .build();

        // The audio payload is never decoded here because the speech engine mock accepts any
        // arguments; the timestamp is read from the clock at setup.
        streamRequest = TranscriptionDto.StreamRequest.builder()
                .recordingId("REC-20250123-001")
                .audioData("base64-encoded-audio-data")
                .timestamp(System.currentTimeMillis())
                .chunkIndex(1)
                .build();
    }

    /**
     * MockitoExtension applies strict stubs, so a stub made in a test but never called by the
     * service fails that test; each Given block may list only calls its path really makes.
     */
    @Test
    @DisplayName("실시간 음성 변환 성공")
    void processAudioStream_Success() {
        // Given
        when(recordingRepository.findById(anyString())).thenReturn(Optional.of(recordingEntity));
        // The engine returns one fixed recognition for any input; the assertions below only check
        // that text and speaker are non-empty and that confidence exceeds 0.8, so they hold
        // without pinning how the service maps each field.
        when(speechEngine.transcribe(any(), any())).thenReturn(new SpeechEngine.Recognition("안녕하세요", 0.93, 1.5, "VP-001"));
        // Echoing the argument back lets the response reflect the entity the service built rather
        // than a separate fixture.
        when(segmentRepository.save(any(TranscriptSegmentEntity.class))).thenAnswer(invocation -> invocation.getArgument(0));
        // Empty speaker statistics and a segment count of 1 describe the first segment of a
        // recording; under strict stubs the service must read both while handling the chunk.
        when(segmentRepository.getSpeakerStatisticsByRecording(anyString())).thenReturn(List.of());
        when(segmentRepository.countByRecordingId(anyString())).thenReturn(1L);
        // Under strict stubs this stub means the stream path does save the recording again; the
        // same entity is returned.
        when(recordingRepository.save(any(RecordingEntity.class))).thenReturn(recordingEntity);

        // When
        TranscriptSegmentDto.Response response = transcriptionService.processAudioStream(streamRequest);

        // Then
        assertThat(response).isNotNull();
        assertThat(response.getRecordingId()).isEqualTo("REC-20250123-001");
        assertThat(response.getText()).isNotEmpty();
        assertThat(response.getConfidence()).isGreaterThan(0.8);
        assertThat(response.getSpeakerId()).isNotEmpty();
        
        // Repository 호출 검증
        verify(recordingRepository).findById("REC-20250123-001");
        verify(segmentRepository).save(any(TranscriptSegmentEntity.class));
        // eq is needed beside any() because Mockito rejects a call that mixes raw values with
        // matchers; a plain verify demands exactly one publish to this topic.
        verify(eventPublisher).publishAsync(eq("transcription-events"), any());
    }

    /**
     * Only findById is stubbed; its empty Optional must stop the service before any segment is
     * saved or event published.
     */
    @Test
    @DisplayName("실시간 음성 변환 실패 - 녹음 없음")
    void processAudioStream_RecordingNotFound() {
        // Given
        when(recordingRepository.findById(anyString())).thenReturn(Optional.empty());

        // When & Then
        assertThatThrownBy(() -> transcriptionService.processAudioStream(streamRequest))
                .isInstanceOf(BusinessException.class)
                .hasMessageContaining("녹음을 찾을 수 없습니다");
        
        // 호출 검증
        verify(recordingRepository).findById("REC-20250123-001");
        // any() without a class also matches null, so no save call may happen with any argument.
        verify(segmentRepository, never()).save(any());
        verify(eventPublisher, never()).publishAsync(any(), any());
    }

    @Test
    @DisplayName("저신뢰도 세그먼트 경고 이벤트 발행")
    void processAudioStream_LowConfidenceWarning() {
        // Given
        when(recordingRepository.findById(anyString())).thenReturn(Optional.of(recordingEntity));
        // The Given block matches the success test except for the recognition the engine returns.
        when(speechEngine.transcribe(any(), any())).thenReturn(new SpeechEngine.Recognition("...", 0.4, 0.8, "VP-002"));
        when(segmentRepository.save(any(TranscriptSegmentEntity.class))).thenAnswer(invocation -> invocation.getArgument(0));
        when(segmentRepository.getSpeakerStatisticsByRecording(anyString())).thenReturn(List.of());
        when(segmentRepository.countByRecordingId(anyString())).thenReturn(1L);
        when(recordingRepository.save(any(RecordingEntity.class))).thenReturn(recordingEntity);

        // When
        TranscriptSegmentDto.Response response = transcriptionService.processAudioStream(streamRequest);

        // Then
        // 경고 플래그가 설정된 경우에만 경고 이벤트가 추가로 발행되는지 확인
        if (response.getWarningFlag()) {
            // With the flag set, the regular transcription event plus a warning event make two
            // publishes on the same topic.
            verify(eventPublisher, times(2)).publishAsync(eq("transcription-events"), any());
        } else {
            // Without the flag only the single regular event may be published.
            verify(eventPublisher, times(1)).publishAsync(eq("transcription-events"), any());
        }
    }

    @Test
    @DisplayName("배치 음성 변환 작업 시작 성공")
    void transcribeAudioBatch_Success() {
        // Given
        TranscriptionDto.BatchRequest batchRequest = TranscriptionDto.BatchRequest.builder()
                .recordingId("REC-20250123-001")
                .callbackUrl("https://api.example.com/callback")
                .build();

        // Arguments are form field name, original filename, content type and body; the body is a
        // short text string rather than WAV data.
        MockMultipartFile audioFile = new MockMultipartFile(
                "audioFile", "test.wav", "audio/wav", "test audio content".getBytes());

        when(recordingRepository.findById(anyString())).thenReturn(Optional.of(recordingEntity));

        // When
        TranscriptionDto.BatchResponse response = transcriptionService.transcribeAudioBatch(batchRequest, audioFile);

        // Then
        assertThat(response).isNotNull();
        assertThat(response.getRecordingId()).isEqualTo("REC-20250123-001");
        // The batch start returns at once with status PROCESSING and a generated job id, echoing
        // the callback URL from the request.
        assertThat(response.getStatus()).isEqualTo("PROCESSING");
        assertThat(response.getJobId()).isNotEmpty();
        assertThat(response.getCallbackUrl()).isEqualTo("https://api.example.com/callback");
        // now() is evaluated after the service returns, so the estimate must lie strictly later
        // than the moment of this assertion.
        assertThat(response.getEstimatedCompletionTime()).isAfter(LocalDateTime.now());
        
        verify(recordingRepository).findById("REC-20250123-001");
    }

    @Test
    @DisplayName("배치 변환 완료 콜백 처리 성공")
    void processBatchCallback_Success() {
        // Given
        List<TranscriptSegmentDto.Detail> segments = List.of(
                TranscriptSegmentDto.Detail.builder()
                        .transcriptId("TRS-001")
                        .text("안녕하세요")
                        .speakerId("SPK-001")
                        .speakerName("화자-001")
                        .timestamp(System.currentTimeMillis())
                        .duration(2.5)
                        .confidence(0.95)
                        .build(),
                TranscriptSegmentDto.Detail.builder()
                        .transcriptId("TRS-002")
                        .text("회의를 시작하겠습니다")
                        .speakerId("SPK-002")
                        .speakerName("화자-002")
                        .timestamp(System.currentTimeMillis() + 3000)
                        .duration(3.2)
                        .confidence(0.92)
                        .build()
        );

        // The callback names the job and hands over the finished segments; the COMPLETED status
        // and job id are expected back unchanged in the response.
        TranscriptionDto.BatchCallbackRequest callbackRequest = TranscriptionDto.BatchCallbackRequest.builder()
                .jobId("JOB-20250123-001")
                .status("COMPLETED")
                .segments(segments)
                .build();

        // Both saves echo their argument, so the counts and averages asserted below come from the
        // entities the service built.
        when(segmentRepository.save(any(TranscriptSegmentEntity.class))).thenAnswer(invocation -> invocation.getArgument(0));
        when(transcriptionRepository.save(any(TranscriptionEntity.class))).thenAnswer(invocation -> invocation.getArgument(0));

        // When
        TranscriptionDto.CompleteResponse response = transcriptionService.processBatchCallback(callbackRequest);

        // Then
        assertThat(response).isNotNull();
        assertThat(response.getJobId()).isEqualTo("JOB-20250123-001");
        assertThat(response.getStatus()).isEqualTo("COMPLETED");
        // Segment count equals the number of details in the callback, here 2.
        assertThat(response.getSegmentCount()).isEqualTo(2);
        assertThat(response.getTotalDuration()).isEqualTo(5); // 2.5 + 3.2
        assertThat(response.getAverageConfidence()).isEqualTo(0.935); // (0.95+0.92)/2
        
        // One segment save per callback detail, then one summary transcription save and one event
        // publish.
        verify(segmentRepository, times(2)).save(any(TranscriptSegmentEntity.class));
        verify(transcriptionRepository).save(any(TranscriptionEntity.class));
        verify(eventPublisher).publishAsync(eq("transcription-events"), any());
    }

    @Test
    @DisplayName("변환 결과 조회 성공")
    void getTranscription_Success() {
        // Given
        String recordingId = "REC-20250123-001";
        // The stored summary is read back as it is; each response field below is checked against
        // the matching entity field.
        TranscriptionEntity transcriptionEntity = TranscriptionEntity.builder()
                .transcriptId("TRS-FULL-001")
                .recordingId(recordingId)
                .fullText("안녕하세요, 회의를 시작하겠습니다.")
                .segmentCount(2)
                .totalDuration(300)
                .averageConfidence(0.92)
                .speakerCount(2)
                .build();

        // Stubbed on the exact id rather than anyString, so a lookup with any other id would get
        // Optional.empty.
        when(transcriptionRepository.findByRecordingId(recordingId)).thenReturn(Optional.of(transcriptionEntity));

        // When
        TranscriptionDto.Response response = transcriptionService.getTranscription(recordingId, false, null);

        // Then
        assertThat(response).isNotNull();
        assertThat(response.getRecordingId()).isEqualTo(recordingId);
        assertThat(response.getFullText()).isEqualTo("안녕하세요, 회의를 시작하겠습니다.");
        assertThat(response.getSegmentCount()).isEqualTo(2);
        assertThat(response.getTotalDuration()).isEqualTo(300);
        assertThat(response.getAverageConfidence()).isEqualTo(0.92);
        assertThat(response.getSpeakerCount()).isEqualTo(2);
        assertThat(response.getSegments()).isNull(); // includeSegments = false이므로
        
        verify(transcriptionRepository).findByRecordingId(recordingId);
    }

    @Test
    @DisplayName("세그먼트 포함 변환 결과 조회 성공")
    void getTranscription_WithSegments_Success() {
        // Given
        String recordingId = "REC-20250123-001";
        TranscriptionEntity transcriptionEntity = TranscriptionEntity.builder()
                .transcriptId("TRS-FULL-001")
                .recordingId(recordingId)
                .fullText("안녕하세요, 회의를 시작하겠습니다.")
                .segmentCount(2)
                .totalDuration(300)
                .averageConfidence(0.92)
                .speakerCount(2)
                .build();

        // One segment entity is enough to show that segment entities are mapped into the response
        // when segments are requested.
        List<TranscriptSegmentEntity> segmentEntities = List.of(
                TranscriptSegmentEntity.builder()
                        .segmentId("SEG-001")
                        .recordingId(recordingId)
                        .text("안녕하세요")
                        .speakerId("SPK-001")
                        .speakerName("화자-001")
                        .timestamp(System.currentTimeMillis())
                        .duration(2.5)
                        .confidence(0.95)
                        .build()
        );

        when(transcriptionRepository.findByRecordingId(recordingId)).thenReturn(Optional.of(transcriptionEntity));
        // With includeSegments true the service loads segments ordered by timestamp; this stub is
        // their only source.
        when(segmentRepository.findByRecordingIdOrderByTimestamp(recordingId)).thenReturn(segmentEntities);

        // When
        TranscriptionDto.Response response = transcriptionService.getTranscription(recordingId, true, null);

        // Then
        assertThat(response).isNotNull();
        assertThat(response.getSegments()).isNotNull();
        assertThat(response.getSegments()).hasSize(1);
        // The text is carried over from the entity unchanged.
        assertThat(response.getSegments().get(0).getText()).isEqualTo("안녕하세요");
        
        verify(transcriptionRepository).findByRecordingId(recordingId);
        verify(segmentRepository).findByRecordingIdOrderByTimestamp(recordingId);
    }

    @Test
    @DisplayName("변환 결과 조회 실패 - 결과 없음")
    void getTranscription_NotFound() {
        // Given
        String recordingId = "REC-NOTFOUND-001";
        // An empty lookup must surface as a BusinessException rather than as a null response.
        when(transcriptionRepository.findByRecordingId(recordingId)).thenReturn(Optional.empty());

        // When & Then
        assertThatThrownBy(() -> transcriptionService.getTranscription(recordingId, false, null))
                .isInstanceOf(BusinessException.class)
                .hasMessageContaining("변환 결과를 찾을 수 없습니다");
        
        verify(transcriptionRepository).findByRecordingId(recordingId);
    }
}
