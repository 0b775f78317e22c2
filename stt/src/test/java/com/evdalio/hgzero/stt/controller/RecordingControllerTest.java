/*
 * Tests the recording REST endpoints through Spring MVC, with the recording service replaced by a
 * Mockito mock so only request binding, validation and JSON response shaping are checked. Before
 * each test, setUp builds a fresh prepare request and response. Each test follows the same order:
 * stub the mock, send the HTTP request through MockMvc, assert the status and the fields of the
 * response envelope ($.success plus $.data or $.message), then verify how the mock was called. The
 * failure cases check that invalid input never reaches the service and that a service exception
 * becomes an error response.
 */
package com.evdalio.hgzero.stt.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evdalio.hgzero.common.exception.BusinessException;
import com.evdalio.hgzero.common.exception.ErrorCode;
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

import static org.mockito.Mockito.any;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * RecordingController 테스트 클래스
 * 
 * <p>녹음 관리 API의 컨트롤러 계층 테스트를 위한 클래스입니다.
 * Mockito를 사용하여 서비스 계층을 모킹하고 HTTP 요청/응답을 테스트합니다.</p>
 * 
 * <h3>테스트 범위:</h3>
 * <ul>
 *   <li>HTTP 요청 검증 및 응답 형식</li>
 *   <li>입력 데이터 유효성 검증</li>
 *   <li>API 응답 구조 및 상태 코드</li>
 *   <li>예외 처리 및 에러 응답</li>
 * </ul>
 * 
 * @see RecordingController
 */
@WebMvcTest(RecordingController.class)
@DisplayName("녹음 컨트롤러 테스트")
class RecordingControllerTest {
    
    @Autowired
    private MockMvc mockMvc;
    
    /**
     * Builds the JSON request bodies with the context's mapper, so they match what the controller
     * deserializes on the other side.
     */
    @Autowired
    private ObjectMapper objectMapper;
    
    /**
     * Replaces the service bean in the test context with a mock. Calls a test has not stubbed
     * return Mockito defaults, such as null.
     */
    @MockBean
    private RecordingService recordingService;
    
    private RecordingDto.PrepareRequest prepareRequest;
    private RecordingDto.PrepareResponse prepareResponse;
    
    /**
     * Runs before every test, so no test sees fixture changes made by another; only the two
     * prepare tests use these fields.
     */
    @BeforeEach
    void setUp() {
        prepareRequest = RecordingDto.PrepareRequest.builder()
            .meetingId("MEETING-001")
            .sessionId("SESSION-001")
            .language("ko-KR")
            .build();
            
        // The stubbed service result. The success test expects its values to come back unchanged
        // under $.data, which shows the controller wraps rather than rebuilds them.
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
                
        // any(...) is needed because the controller gets a new instance deserialized from JSON,
        // not the prepareRequest object itself.
        verify(recordingService).prepareRecording(any(RecordingDto.PrepareRequest.class));
    }
    
    @Test
    @DisplayName("녹음 준비 API 실패 - 유효성 검증")
    void prepareRecording_ValidationFailure() throws Exception {
        // Given
        RecordingDto.PrepareRequest invalidRequest = RecordingDto.PrepareRequest.builder()
            .meetingId("")  // 빈 값으로 유효성 검증 실패 유도
            .sessionId("SESSION-001")
            .build();
            
        // When & Then
        mockMvc.perform(post("/api/v1/stt/recordings/prepare")
                .contentType(MediaType.APPLICATION_JSON)
                .content(objectMapper.writeValueAsString(invalidRequest)))
                .andExpect(status().isBadRequest());
                
        // never() passes only if validation rejects the body before the service is called; the
        // untyped any() also matches a null argument.
        verify(recordingService, never()).prepareRecording(any());
    }
    
    @Test
    @DisplayName("녹음 시작 API 성공")
    void startRecording_Success() throws Exception {
        // Given
        String recordingId = "REC-20250123-001";
        // Only startedBy is set; the test does not cover which other start fields may be required.
        RecordingDto.StartRequest startRequest = RecordingDto.StartRequest.builder()
            .startedBy("user001")
            .build();
            
        // startTime uses now() and is not asserted, since its serialized value would differ
        // between runs.
        RecordingDto.StatusResponse statusResponse = RecordingDto.StatusResponse.builder()
            .recordingId(recordingId)
            .status("RECORDING")
            .startTime(LocalDateTime.now())
            .duration(0)
            .build();
            
        // eq() is required because Mockito does not allow raw values and matchers like any() in
        // the same stubbing call; the path variable must reach the service unchanged for this stub
        // to match.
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
            
        // The timestamps come from now() and are not asserted; only duration, status, fileSize and
        // recordingId are checked below.
        RecordingDto.StatusResponse statusResponse = RecordingDto.StatusResponse.builder()
            .recordingId(recordingId)
            .status("STOPPED")
            .startTime(LocalDateTime.now().minusMinutes(30))
            .endTime(LocalDateTime.now())
            .duration(1800)  // 30분
            .fileSize(172800000L)  // 약 165MB
            .storagePath("recordings/MEETING-001/SESSION-001.wav")
            .build();
            
        // Stubbing works the same way as in the start test, with eq on the path ID and any on the
        // body.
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
                
        // Checks that the stop call went to the service with the same recording ID taken from the
        // URL.
        verify(recordingService).stopRecording(eq(recordingId), any(RecordingDto.StopRequest.class));
    }
    
    @Test
    @DisplayName("녹음 조회 API 성공")
    void getRecording_Success() throws Exception {
        // Given
        String recordingId = "REC-20250123-001";
        // The counts are plain stub values; the test checks only that they pass through into the
        // JSON, not that they agree with any stored segments.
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
            
        // Stubbed with the exact ID rather than a matcher, so a controller that changed the path
        // variable would get null from the mock and the assertions would fail.
        when(recordingService.getRecording(recordingId))
            .thenReturn(detailResponse);
            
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
                
        verify(recordingService).getRecording(recordingId);
    }
    
    /**
     * Uses an ID different from the success cases so the exception stub cannot be hit by other
     * stubbed values.
     */
    @Test
    @DisplayName("존재하지 않는 녹음 조회 실패")
    void getRecording_NotFound() throws Exception {
        // Given
        String recordingId = "REC-NOTFOUND-001";
        // The service throws instead of returning. The assertions below require the error response
        // to be HTTP 404 (ENTITY_NOT_FOUND) with success false and this exact message text.
        when(recordingService.getRecording(recordingId))
            .thenThrow(new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "녹음을 찾을 수 없습니다"));
            
        // When & Then
        mockMvc.perform(get("/api/v1/stt/recordings/{recordingId}", recordingId))
                .andExpect(status().isNotFound())
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.message").value("녹음을 찾을 수 없습니다"));
                
        // The mock was still called once even though it threw, which shows the 404 came from the
        // service's exception and not from an earlier routing or binding failure.
        verify(recordingService).getRecording(recordingId);
    }
}
