/*
 * Exposes recording sessions over REST under /api/v1/stt/recordings: prepare creates a session,
 * start and stop act on the recording id in the path, and a GET reads its details. Each handler
 * logs the call, hands the validated request straight to RecordingService, and wraps the result in
 * the common ApiResponse envelope with HTTP 200. The controller keeps no state, so any ordering
 * between prepare, start and stop is left to the service. The 400, 404 and 409 codes listed in the
 * OpenAPI annotations are never built here.
 */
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

import jakarta.validation.Valid;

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

/**
 * 녹음 관리 컨트롤러
 * 녹음 세션의 준비, 시작, 중지, 조회 기능 제공
 */
@Slf4j
@RestController
@RequestMapping("/api/v1/stt/recordings")
@RequiredArgsConstructor
@Validated
@Tag(name = "녹음 관리", description = "음성 녹음 관리 API")
public class RecordingController {

    /**
     * Constructor-injected through Lombok's RequiredArgsConstructor because the field is final,
     * and it is the only collaborator the handlers call.
     */
    private final RecordingService recordingService;

    /**
     * 녹음 준비
     * 새로운 녹음 세션을 위한 초기화
     */
    @PostMapping("/prepare")
    @Operation(summary = "녹음 준비",
               description = "회의 녹음을 위한 초기화 및 설정을 수행합니다.")
    @ApiResponses({
            // These annotations only document responses for the OpenAPI spec; the method itself
            // returns 200 whenever the service returns normally.
            @ApiResponse(responseCode = "200", description = "녹음 준비 성공",
                        content = @Content(schema = @Schema(implementation = RecordingDto.PrepareResponse.class))),
            @ApiResponse(responseCode = "400", description = "잘못된 요청"),
            @ApiResponse(responseCode = "409", description = "이미 진행 중인 녹음 세션 존재")
    })
    public ResponseEntity<com.evdalio.hgzero.common.dto.ApiResponse<RecordingDto.PrepareResponse>> prepareRecording(
            @Valid @RequestBody RecordingDto.PrepareRequest request) {

        // The meeting and session ids are logged before the service call, so a prepare that fails
        // still leaves a record of what was asked.
        log.info("Preparing recording for meeting: {}, session: {}",
                request.getMeetingId(), request.getSessionId());

        RecordingDto.PrepareResponse response = recordingService.prepareRecording(request);

        // The envelope type is written fully qualified because the Swagger ApiResponse annotation
        // imported above already takes that simple name.
        return ResponseEntity.ok(com.evdalio.hgzero.common.dto.ApiResponse.success(response));
    }

    /**
     * 녹음 시작
     * 준비된 세션의 녹음을 시작
     */
    @PostMapping("/{recordingId}/start")
    @Operation(summary = "녹음 시작",
               description = "준비된 녹음 세션을 시작합니다.")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "녹음 시작 성공",
                        content = @Content(schema = @Schema(implementation = RecordingDto.StatusResponse.class))),
            @ApiResponse(responseCode = "400", description = "녹음을 시작할 수 없는 상태"),
            @ApiResponse(responseCode = "404", description = "녹음 세션을 찾을 수 없음")
    })
    public ResponseEntity<com.evdalio.hgzero.common.dto.ApiResponse<RecordingDto.StatusResponse>> startRecording(
            @Parameter(description = "녹음 ID", required = true)
            @PathVariable String recordingId,

            @Valid @RequestBody RecordingDto.StartRequest request) {

        // recordingId comes from the path while startedBy comes from the body, and @Valid has
        // already rejected a body that breaks its constraints before this line runs.
        log.info("Starting recording: {}, initiated by: {}", recordingId, request.getStartedBy());

        // Passes the path id and the whole body together, and the handler does no check of its own
        // on the recording's state.
        RecordingDto.StatusResponse response = recordingService.startRecording(recordingId, request);

        return ResponseEntity.ok(com.evdalio.hgzero.common.dto.ApiResponse.success(response));
    }


    /**
     * 녹음 중지
     * 진행 중인 녹음을 중지
     */
    @PostMapping("/{recordingId}/stop")
    @Operation(summary = "녹음 중지",
            description = "진행 중인 녹음을 중지합니다.")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "녹음 중지 성공",
                    content = @Content(schema = @Schema(implementation = RecordingDto.StatusResponse.class))),
            @ApiResponse(responseCode = "400", description = "진행 중인 녹음이 아님"),
            @ApiResponse(responseCode = "404", description = "녹음 세션을 찾을 수 없음")
    })
    public ResponseEntity<com.evdalio.hgzero.common.dto.ApiResponse<RecordingDto.StatusResponse>> stopRecording(
            @Parameter(description = "녹음 ID", required = true)
            @PathVariable String recordingId,

            @Valid @RequestBody RecordingDto.StopRequest request) {

        // Mirrors start: the path picks the recording, the body names who stopped it, and the call
        // is logged before the service runs.
        log.info("Stopping recording: {}, stopped by: {}", recordingId, request.getStoppedBy());

        RecordingDto.StatusResponse response = recordingService.stopRecording(recordingId, request);
        // Whatever StatusResponse the service returns is sent unchanged inside the success
        // envelope.
        return ResponseEntity.ok(com.evdalio.hgzero.common.dto.ApiResponse.success(response));
    }


    /**
     * 녹음 상세 조회
     * 녹음 세션의 상세 정보를 조회
     */
    @GetMapping("/{recordingId}")
    @Operation(summary = "녹음 상세 조회",
            description = "녹음 세션의 상세 정보를 조회합니다.")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "조회 성공",
                    content = @Content(schema = @Schema(implementation = RecordingDto.DetailResponse.class))),
            @ApiResponse(responseCode = "404", description = "녹음 세션을 찾을 수 없음")
    })
    public ResponseEntity<com.evdalio.hgzero.common.dto.ApiResponse<RecordingDto.DetailResponse>> getRecording(
            @Parameter(description = "녹음 ID", required = true)
            @PathVariable String recordingId) {

        // Logged at debug, unlike the three POST handlers, which log at info.
        log.debug("Getting recording details: {}", recordingId);

        // There is no request body here, so the path id alone selects the recording and no
        // validation annotation applies.
        RecordingDto.DetailResponse response = recordingService.getRecording(recordingId);

        return ResponseEntity.ok(com.evdalio.hgzero.common.dto.ApiResponse.success(response));
    }

}
