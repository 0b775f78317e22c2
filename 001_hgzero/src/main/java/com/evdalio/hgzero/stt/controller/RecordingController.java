package com.evdalio.hgzero.stt.controller;

import com.evdalio.hgzero.stt.dto.RecordingDto;
import com.evdalio.hgzero.stt.service.RecordingService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import unnamed.Valid;

/**
 * 녹음 관리 REST API 컨트롤러
 * 
 * @description 회의 녹음 시작/중지/관리를 위한 REST API 제공
 */
@Slf4j
@RestController
@RequestMapping("/api/v1/stt/recordings")
@RequiredArgsConstructor
@Validated
@Tag(name = "녹음 관리", description = "음성 녹음 관리 API")
public class RecordingController {
    
    private final RecordingService recordingService;
    
    /**
     * 회의 녹음 준비
     * 
     * @param request 녹음 준비 요청
     * @return 녹음 준비 응답
     */
    @PostMapping("/prepare")
    @Operation(
        summary = "녹음 준비",
        description = "회의 녹음을 위한 초기화 및 설정을 수행합니다."
    )
    @ApiResponses({
        @ApiResponse(
            responseCode = "200", 
            description = "녹음 준비 성공",
            content = @Content(schema = @Schema(implementation = RecordingDto.PrepareResponse.class))
        ),
        @ApiResponse(responseCode = "400", description = "잘못된 요청"),
        @ApiResponse(responseCode = "409", description = "이미 진행 중인 녹음 세션 존재")
    })
    public ResponseEntity<unnamed.ApiResponse<RecordingDto.PrepareResponse>> prepareRecording(@RequestBody @Valid RecordingDto.PrepareRequest request) {
        
        log.info("녹음 준비 요청: {}", request);
        
        try {
            RecordingDto.PrepareResponse response = recordingService.prepareRecording(request);
            
            return ResponseEntity.ok(unnamed.ApiResponse.success(response));
            
        } catch (Exception e) {
            log.error("녹음 준비 중 오류", e);
            throw e;
        }
    }
    
    /**
     * 녹음 시작
     * 
     * @param recordingId 녹음 ID
     * @param request 녹음 시작 요청
     * @return 녹음 상태 응답
     */
    @PostMapping("/{recordingId}/start")
    @Operation(
        summary = "녹음 시작",
        description = "준비된 녹음 세션을 시작합니다."
    )
    @ApiResponses({
        @ApiResponse(
            responseCode = "200",
            description = "녹음 시작 성공",
            content = @Content(schema = @Schema(implementation = RecordingDto.StatusResponse.class))
        ),
        @ApiResponse(responseCode = "400", description = "녹음을 시작할 수 없는 상태"),
        @ApiResponse(responseCode = "404", description = "녹음 세션을 찾을 수 없음")
    })
    public ResponseEntity<unnamed.ApiResponse<RecordingDto.StatusResponse>> startRecording(
            @Parameter(description = "녹음 ID", required = true)
            @PathVariable String recordingId,
            @RequestBody @Valid RecordingDto.StartRequest request) {
        
        log.info("녹음 시작 요청: recordingId={}, request={}", recordingId, request);
        
        try {
            RecordingDto.StatusResponse response = recordingService.startRecording(recordingId, request);
            return ResponseEntity.ok(unnamed.ApiResponse.success(response));
            
        } catch (Exception e) {
            log.error("녹음 시작 중 오류", e);
            throw e;
        }
    }
    
    /**
     * 녹음 중지
     * 
     * @param recordingId 녹음 ID
     * @param request 녹음 중지 요청
     * @return 녹음 상태 응답
     */
    @PostMapping("/{recordingId}/stop")
    @Operation(
        summary = "녹음 중지",
        description = "진행 중인 녹음을 중지합니다."
    )
    @ApiResponses({
        @ApiResponse(
            responseCode = "200",
            description = "녹음 중지 성공",
            content = @Content(schema = @Schema(implementation = RecordingDto.StatusResponse.class))
        ),
        @ApiResponse(responseCode = "400", description = "진행 중인 녹음이 아님"),
        @ApiResponse(responseCode = "404", description = "녹음 세션을 찾을 수 없음")
    })
    public ResponseEntity<unnamed.ApiResponse<RecordingDto.StatusResponse>> stopRecording(
            @Parameter(description = "녹음 ID", required = true)
            @PathVariable String recordingId,
            @RequestBody @Valid RecordingDto.StopRequest request) {
        
        log.info("녹음 중지 요청: recordingId={}, request={}", recordingId, request);
        
        try {
            RecordingDto.StatusResponse response = recordingService.stopRecording(recordingId, request);
            return ResponseEntity.ok(unnamed.ApiResponse.success(response));
            
        } catch (Exception e) {
            log.error("녹음 중지 중 오류", e);
            throw e;
        }
    }
    
    /**
     * 녹음 상세 조회
     * 
     * @param recordingId 녹음 ID
     * @return 녹음 상세 정보
     */
    @GetMapping("/{recordingId}")
    @Operation(
        summary = "녹음 상세 조회",
        description = "녹음 세션의 상세 정보를 조회합니다."
    )
    @ApiResponses({
        @ApiResponse(
            responseCode = "200",
            description = "조회 성공",
            content = @Content(schema = @Schema(implementation = RecordingDto.DetailResponse.class))
        ),
        @ApiResponse(responseCode = "404", description = "녹음 세션을 찾을 수 없음")
    })
    public ResponseEntity<unnamed.ApiResponse<RecordingDto.DetailResponse>> getRecording(
            @Parameter(description = "녹음 ID", required = true)
            @PathVariable String recordingId) {
        
        log.info("녹음 상세 조회 요청: recordingId={}", recordingId);
        
        try {
            RecordingDto.DetailResponse response = recordingService.findRecordingDetail(recordingId);
            return ResponseEntity.ok(unnamed.ApiResponse.success(response));
            
        } catch (Exception e) {
            log.error("녹음 상세 조회 중 오류", e);
            throw e;
        }
    }
}
