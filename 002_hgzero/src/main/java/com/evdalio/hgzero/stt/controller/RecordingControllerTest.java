package com.evdalio.hgzero.stt.controller;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evdalio.hgzero.stt.dto.RecordingDto;
import com.evdalio.hgzero.stt.service.RecordingService;

import java.time.LocalDateTime;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 녹음 관리 API Controller 테스트
 */
@WebMvcTest(RecordingController.class)
@DisplayName("녹음 컨트롤러 테스트")
class RecordingControllerTest {
    
    @Autowired
    private MockMvc mockMvc;
    
    @Autowired
    private ObjectMapper objectMapper;
    
    /**
     * Replaces the service bean so the controller can be built and each test controls what the
     * service returns.
     */
    @MockBean
    private RecordingService recordingService;
    
    /**
     * These are rebuilt before every test, so no test sees state left by another.
     */
    private RecordingDto.PrepareRequest prepareRequest;
    private RecordingDto.PrepareResponse prepareResponse;
    
    @BeforeEach
    void setUp() {
        // A complete request with meetingId, sessionId and language all filled, unlike the invalid
        // one further down.
        prepareRequest = RecordingDto.PrepareRequest.builder()
            .meetingId("MEETING-001")
            .sessionId("SESSION-001")
            .language("ko-KR")
            .build();
        
        // The controller must pass this object through unchanged under "data", and the assertions
        // compare it field by field.
        prepareResponse = RecordingDto.PrepareResponse.builder()
            .recordingId("REC-20250123-001")
            .sessionId("SESSION-001")
            .status("READY")
            .streamUrl("wss://api.example.com/stt/v1/ws/stt/SESSION-001")
            .storagePath("recordings/MEETING-001/SESSION-001.wav")
            .estimatedInitTime(1100)
            .build();
    }
    
    @Test
    @DisplayName("녹음 준비 API 성공")
    void prepareRecording_Success() throws Exception {
        // Given
        when(recordingService.prepareRecording(any(RecordingDto.PrepareRequest.class)))
            .thenReturn(prepareResponse);
        
        // When & Then
        mockMvc.perform(post("/api/v1/stt/recordings/prepare")
                .contentType(MediaType.APPLICATION_JSON)
                .content(objectMapper.writeValueAsString(prepareRequest)))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.success").value(true))
            .andExpect(jsonPath("$.data.recordingId").value("REC-20250123-001"))
            .andExpect(jsonPath("$.data.sessionId").value("SESSION-001"))
            .andExpect(jsonPath("$.data.status").value("READY"))
            .andExpect(jsonPath("$.data.streamUrl").value("wss://api.example.com/stt/v1/ws/stt/SESSION-001"))
            .andExpect(jsonPath("$.data.estimatedInitTime").value(1100));
        
        // Confirms the controller delegated exactly once.
        verify(recordingService).prepareRecording(any(RecordingDto.PrepareRequest.class));
    }
    
    @Test
    @DisplayName("녹음 준비 API 실패 - 유효성 검증")
    void prepareRecording_ValidationFailure() throws Exception {
        // Given: 잘못된 요청
        RecordingDto.PrepareRequest invalidRequest = RecordingDto.PrepareRequest.builder()
            .meetingId("") // 빈 회의 ID
            .sessionId("SESSION-001")
            .build();
        
        // When & Then
        mockMvc.perform(post("/api/v1/stt/recordings/prepare")
                .contentType(MediaType.APPLICATION_JSON)
                .content(objectMapper.writeValueAsString(invalidRequest)))
            .andExpect(status().isBadRequest());
        
        // never() shows the blank meetingId is rejected before the controller body runs, so the
        // 400 comes from validation and not from the service.
        verify(recordingService, never()).prepareRecording(any());
    }
    
    @Test
    @DisplayName("녹음 시작 API 성공")
    void startRecording_Success() throws Exception {
        // Given
        String recordingId = "REC-20250123-001";
        // Only startedBy is set because the path id, not the body, selects the recording.
        RecordingDto.StartRequest startRequest = RecordingDto.StartRequest.builder()
            .startedBy("user001")
            .build();
        // startTime comes from now() and differs on every run, so it is set but not asserted.
        RecordingDto.StatusResponse statusResponse = RecordingDto.StatusResponse.builder()
            .recordingId(recordingId)
            .status("RECORDING")
            .startTime(LocalDateTime.now())
            .duration(0)
            .build();
        
        // eq(recordingId) makes the stub answer only when the path variable reaches the service
        // unchanged. Any other id gets the mock's default null.
        when(recordingService.startRecording(eq(recordingId), any(RecordingDto.StartRequest.class)))
            .thenReturn(statusResponse);
        
        // When & Then
        mockMvc.perform(post("/api/v1/stt/recordings/{recordingId}/start", recordingId)
                .contentType(MediaType.APPLICATION_JSON)
                .content(objectMapper.writeValueAsString(startRequest)))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.success").value(true))
            .andExpect(jsonPath("$.data.recordingId").value(recordingId))
            .andExpect(jsonPath("$.data.status").value("RECORDING"))
            .andExpect(jsonPath("$.data.duration").value(0));
        
        verify(recordingService).startRecording(eq(recordingId), any(RecordingDto.StartRequest.class));
    }
    
    @Test
    @DisplayName("녹음 중지 API 성공")
    void stopRecording_Success() throws Exception {
        // Given
        String recordingId = "REC-20250123-001";
        RecordingDto.StopRequest stopRequest = RecordingDto.StopRequest.builder()
            .stoppedBy("user001")
            .build();
        // The service is mocked, so duration and fileSize are not derived from the times. The test
        // only checks that the stubbed values reach the JSON.
        RecordingDto.StatusResponse statusResponse = RecordingDto.StatusResponse.builder()
            .recordingId(recordingId)
            .status("STOPPED")
            .startTime(LocalDateTime.now().minusMinutes(30))
            .endTime(LocalDateTime.now())
            .duration(1800)
            .fileSize(172800000L)
            .storagePath("recordings/MEETING-001/SESSION-001.wav")
            .build();
        
        // Stubbed the same way as start, so a mismatched id would yield null.
        when(recordingService.stopRecording(eq(recordingId), any(RecordingDto.StopRequest.class)))
            .thenReturn(statusResponse);
        
        // When & Then
        mockMvc.perform(post("/api/v1/stt/recordings/{recordingId}/stop", recordingId)
                .contentType(MediaType.APPLICATION_JSON)
                .content(objectMapper.writeValueAsString(stopRequest)))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.success").value(true))
            .andExpect(jsonPath("$.data.recordingId").value(recordingId))
            .andExpect(jsonPath("$.data.status").value("STOPPED"))
            .andExpect(jsonPath("$.data.duration").value(1800))
            .andExpect(jsonPath("$.data.fileSize").value(172800000L));
        
        verify(recordingService).stopRecording(eq(recordingId), any(RecordingDto.StopRequest.class));
    }
    
    @Test
    @DisplayName("녹음 조회 API 성공")
    void getRecording_Success() throws Exception {
        // Given
        String recordingId = "REC-20250123-001";
        // The times use now() and are not asserted, and storagePath is set but not checked either.
        RecordingDto.DetailResponse detailResponse = RecordingDto.DetailResponse.builder()
            .recordingId(recordingId)
            .meetingId("MEETING-001")
            .sessionId("SESSION-001")
            .status("STOPPED")
            .startTime(LocalDateTime.now().minusMinutes(30))
            .endTime(LocalDateTime.now())
            .duration(1800)
            .speakerCount(3)
            .segmentCount(45)
            .storagePath("recordings/MEETING-001/SESSION-001.wav")
            .language("ko-KR")
            .build();
        
        // Stubbed with the literal id, so a different path value would get null from the mock.
        when(recordingService.getRecording(recordingId)).thenReturn(detailResponse);
        
        // When & Then
        mockMvc.perform(get("/api/v1/stt/recordings/{recordingId}", recordingId))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.success").value(true))
            .andExpect(jsonPath("$.data.recordingId").value(recordingId))
            .andExpect(jsonPath("$.data.meetingId").value("MEETING-001"))
            .andExpect(jsonPath("$.data.sessionId").value("SESSION-001"))
            .andExpect(jsonPath("$.data.status").value("STOPPED"))
            .andExpect(jsonPath("$.data.duration").value(1800))
            .andExpect(jsonPath("$.data.speakerCount").value(3))
            .andExpect(jsonPath("$.data.segmentCount").value(45))
            .andExpect(jsonPath("$.data.language").value("ko-KR"));
        
        // Confirms the path variable was passed to the service as given.
        verify(recordingService).getRecording(recordingId);
    }
    
    @Test
    @DisplayName("존재하지 않는 녹음 조회 실패")
    void getRecording_NotFound() throws Exception {
    }
}
