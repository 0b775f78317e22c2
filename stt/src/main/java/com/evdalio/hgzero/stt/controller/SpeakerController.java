package com.evdalio.hgzero.stt.controller;

import com.evdalio.hgzero.stt.dto.SpeakerDto;
import com.evdalio.hgzero.stt.service.SpeakerService;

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
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import jakarta.validation.Valid;

/**
 * 화자 식별 및 관리를 위한 REST API 컨트롤러
 * 
 * <p>음성 데이터에서 화자를 식별하고 화자 정보를 관리합니다.
 * 화자 식별, 정보 조회, 수정 및 녹음별 화자 목록 조회 기능을 제공합니다.</p>
 * 
 * <h3>주요 기능:</h3>
 * <ul>
 *   <li>음성 데이터에서 화자 식별</li>
 *   <li>화자 정보 관리</li>
 *   <li>사용자별 화자 연결 관리</li>
 *   <li>녹음별 화자 목록 조회</li>
 * </ul>
 * 
 * @see SpeakerService
 * @see SpeakerDto
 */
@Slf4j
@RestController
@RequestMapping("/api/v1/stt/speakers")
@RequiredArgsConstructor
@Validated
@Tag(name = "화자 관리", description = "화자 식별 및 관리 API")
public class SpeakerController {
    
    private final SpeakerService speakerService;
    
    /**
     * 화자 식별
     * 
     * <p>음성 데이터에서 화자를 식별합니다.</p>
     * 
     * @param request 화자 식별 요청
     * @return 식별된 화자 정보
     */
    @Operation(summary = "화자 식별", description = "음성 데이터로부터 화자를 식별합니다.")
    @ApiResponses({
        // The @Schema classes only describe responses in the OpenAPI document and have no effect
        // on runtime behaviour.
        @ApiResponse(responseCode = "200", description = "화자 식별 성공",
                content = @Content(schema = @Schema(implementation = SpeakerDto.IdentificationResponse.class))),
        @ApiResponse(responseCode = "400", description = "잘못된 요청"),
        @ApiResponse(responseCode = "404", description = "녹음을 찾을 수 없음")
    })
    @PostMapping("/identify")
    public ResponseEntity<com.evdalio.hgzero.common.dto.ApiResponse<SpeakerDto.IdentificationResponse>> identifySpeaker(
            @Valid @RequestBody SpeakerDto.IdentifyRequest request) {
        
        // Bean validation from @Valid runs before this body. getAudioFrame() is dereferenced here,
        // so it must not be null when the body runs. Only its length is logged.
        log.info("화자 식별 API 호출 - 녹음 ID: {}, 음성 샘플 길이: {}", 
                request.getRecordingId(), request.getAudioFrame().length());
        
        // The service decides whether the voice matches a known speaker or creates a new one.
        // getIsNewSpeaker() in the response tells the two apart.
        SpeakerDto.IdentificationResponse response = speakerService.identifySpeaker(request);
        
        log.info("화자 식별 API 완료 - 녹음 ID: {}, 화자 ID: {}, 신규 등록: {}", 
                request.getRecordingId(), response.getSpeakerId(), response.getIsNewSpeaker());
        
        // The common response wrapper is written with its full package name because ApiResponse
        // already refers to the imported Swagger annotation.
        return ResponseEntity.ok(com.evdalio.hgzero.common.dto.ApiResponse.success(response));
    }
    
    /**
     * 화자 정보 조회
     * 
     * <p>지정된 화자의 정보를 조회합니다.</p>
     * 
     * @param speakerId 조회할 화자 ID
     * @return 화자 상세 정보
     */
    @Operation(summary = "화자 정보 조회", description = "화자의 상세 정보를 조회합니다.")
    @ApiResponses({
        @ApiResponse(responseCode = "200", description = "조회 성공",
                content = @Content(schema = @Schema(implementation = SpeakerDto.DetailResponse.class))),
        @ApiResponse(responseCode = "404", description = "화자를 찾을 수 없음")
    })
    @GetMapping("/{speakerId}")
    public ResponseEntity<com.evdalio.hgzero.common.dto.ApiResponse<SpeakerDto.DetailResponse>> getSpeaker(
            @Parameter(description = "화자 ID", required = true) @PathVariable String speakerId) {
        
        // speakerId is bound from the path as it is. This method does no format check, so lookup
        // failures come only from the service.
        log.info("화자 정보 조회 API 호출 - 화자 ID: {}", speakerId);
        
        // The next log line dereferences the response, so the service must return an object or
        // throw.
        SpeakerDto.DetailResponse response = speakerService.getSpeaker(speakerId);
        
        log.info("화자 정보 조회 API 완료 - 화자 ID: {}, 이름: {}", speakerId, response.getSpeakerName());
        
        return ResponseEntity.ok(com.evdalio.hgzero.common.dto.ApiResponse.success(response));
    }
    
    /**
     * 화자 정보 수정
     * 
     * <p>화자의 이름 및 사용자 연결 정보를 수정합니다.</p>
     * 
     * @param speakerId 수정할 화자 ID
     * @param request 수정 요청 정보
     * @return 수정된 화자 정보
     */
    @Operation(summary = "화자 정보 수정", description = "화자의 이름 및 사용자 연결 정보를 수정합니다.")
    @ApiResponses({
        @ApiResponse(responseCode = "200", description = "수정 성공",
                content = @Content(schema = @Schema(implementation = SpeakerDto.DetailResponse.class))),
        @ApiResponse(responseCode = "400", description = "잘못된 요청"),
        @ApiResponse(responseCode = "404", description = "화자를 찾을 수 없음")
    })
    @PutMapping("/{speakerId}")
    public ResponseEntity<com.evdalio.hgzero.common.dto.ApiResponse<SpeakerDto.DetailResponse>> updateSpeaker(
            @Parameter(description = "화자 ID", required = true) @PathVariable String speakerId,
            @Valid @RequestBody SpeakerDto.UpdateRequest request) {
        
        // Only the new name is logged. The rest of the update request is sent to the service
        // without being inspected here.
        log.info("화자 정보 수정 API 호출 - 화자 ID: {}, 새 이름: {}", speakerId, request.getSpeakerName());
        
        // The path speakerId and the request body are passed separately, so the service decides
        // which speaker the update applies to.
        SpeakerDto.DetailResponse response = speakerService.updateSpeaker(speakerId, request);
        
        log.info("화자 정보 수정 API 완료 - 화자 ID: {}", speakerId);
        
        return ResponseEntity.ok(com.evdalio.hgzero.common.dto.ApiResponse.success(response));
    }
    
    /**
     * 녹음별 화자 목록 조회
     * 
     * <p>특정 녹음에 참여한 화자 목록과 통계를 조회합니다.</p>
     * 
     * @param recordingId 녹음 ID
     * @return 화자 목록 응답
     */
    @Operation(summary = "녹음별 화자 목록 조회", description = "특정 녹음에 참여한 화자 목록과 통계를 조회합니다.")
    @ApiResponses({
        @ApiResponse(responseCode = "200", description = "조회 성공",
                content = @Content(schema = @Schema(implementation = SpeakerDto.ListResponse.class))),
        @ApiResponse(responseCode = "404", description = "녹음을 찾을 수 없음")
    })
    @GetMapping("/recordings/{recordingId}")
    public ResponseEntity<com.evdalio.hgzero.common.dto.ApiResponse<SpeakerDto.ListResponse>> getRecordingSpeakers(
            @Parameter(description = "녹음 ID", required = true) @PathVariable String recordingId) {
        
        log.info("녹음별 화자 목록 조회 API 호출 - 녹음 ID: {}", recordingId);
        
        // The speaker count in the completion log comes from getSpeakerCount() on the response and
        // is not recounted here.
        SpeakerDto.ListResponse response = speakerService.getRecordingSpeakers(recordingId);
        
        log.info("녹음별 화자 목록 조회 API 완료 - 녹음 ID: {}, 화자 수: {}", 
                recordingId, response.getSpeakerCount());
        
        return ResponseEntity.ok(com.evdalio.hgzero.common.dto.ApiResponse.success(response));
    }
}
