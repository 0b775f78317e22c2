/*
 * Exposes four HTTP endpoints under /api/v1/stt/transcription, and each one hands its input to
 * TranscriptionService and returns the result with status 200 inside the common ApiResponse
 * success envelope. Streaming chunks and batch callbacks arrive as JSON bodies, batch uploads
 * arrive as multipart form data, and a GET reads back the stored transcript of one recording. The
 * controller keeps no state besides the injected service. It checks nothing beyond bean validation
 * and catches nothing, so any exception from the service leaves the handler as thrown.
 */
package com.evdalio.hgzero.stt.controller;

import com.evdalio.hgzero.stt.dto.TranscriptSegmentDto;
import com.evdalio.hgzero.stt.dto.TranscriptionDto;
import com.evdalio.hgzero.stt.service.TranscriptionService;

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

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 음성 변환 컨트롤러
 * - 음성을 텍스트로 변환하는 API 제공
 */
@Slf4j
@RestController
@RequestMapping("/api/v1/stt/transcription")
@RequiredArgsConstructor
@Validated
@Tag(name = "음성 변환", description = "음성-텍스트 변환 API")
public class TranscriptionController {

    private final TranscriptionService transcriptionService;

    /**
     * 바이트 스트림 처리
     */
    @Operation(
            summary = "실시간 음성 변환",
            description = "실시간 음성 스트림을 텍스트로 변환합니다."
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "변환 성공",
                    content = @Content(schema = @Schema(implementation = TranscriptSegmentDto.Response.class))),
            @ApiResponse(responseCode = "400", description = "잘못된 요청"),
            @ApiResponse(responseCode = "404", description = "녹음 세션을 찾을 수 없음")
    })
    @PostMapping("/stream")
    public ResponseEntity<com.evdalio.hgzero.common.dto.ApiResponse<TranscriptSegmentDto.Response>> processAudioStream(
            @Valid @RequestBody TranscriptionDto.StreamRequest request) {

        // The request has already passed @Valid, so any constraints on StreamRequest are enforced
        // before the service runs; recognition and any lookup of the recording happen inside the
        // service.
        TranscriptSegmentDto.Response response = transcriptionService.processAudioStream(request);
        // The envelope type is written fully qualified because the simple name ApiResponse is
        // already taken by the imported Swagger annotation in this file.
        return ResponseEntity.ok(com.evdalio.hgzero.common.dto.ApiResponse.success(response));
    }

    /**
     * Consumes multipart/form-data only; Spring refuses other content types before this method
     * runs.
     */
    @Operation(summary = "배치 음성 변환", 
               description = "오디오 파일을 업로드하여 배치 변환 작업을 시작합니다.")
    @ApiResponses({
        @ApiResponse(responseCode = "200", description = "배치 작업 시작 성공",
                    content = @Content(schema = @Schema(implementation = TranscriptionDto.BatchResponse.class))),
        @ApiResponse(responseCode = "400", description = "잘못된 파일 형식 또는 요청"),
        @ApiResponse(responseCode = "404", description = "녹음 세션을 찾을 수 없음")
    })
    @PostMapping(value = "/batch", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<com.evdalio.hgzero.common.dto.ApiResponse<TranscriptionDto.BatchResponse>> transcribeAudioBatch(
            @Parameter(description = "배치 변환 요청 정보")
            @RequestPart("request") @Valid TranscriptionDto.BatchRequest request,
            @Parameter(description = "변환할 오디오 파일")
            @RequestPart("audioFile") MultipartFile file) {
        
        // "request" and "audioFile" are the part names clients must send. Only the request part is
        // bean-validated; the file reaches the service as received.
        TranscriptionDto.BatchResponse response = transcriptionService.transcribeAudioBatch(request, file);
        return ResponseEntity.ok(com.evdalio.hgzero.common.dto.ApiResponse.success(response));
    }

    /**
     * This endpoint is meant for the speech engine rather than end users: per
     * SpeechEngine.submitBatch, the engine sends its result to the callbackUrl it was given when
     * the batch was submitted.
     */
    @Operation(summary = "배치 변환 완료 콜백", 
               description = "음성 인식 엔진의 배치 변환 완료 시 호출되는 콜백 엔드포인트입니다.")
    @ApiResponses({
        @ApiResponse(responseCode = "200", description = "콜백 처리 성공",
                    content = @Content(schema = @Schema(implementation = TranscriptionDto.CompleteResponse.class))),
        @ApiResponse(responseCode = "400", description = "잘못된 콜백 데이터")
    })
    @PostMapping("/batch/callback")
    public ResponseEntity<com.evdalio.hgzero.common.dto.ApiResponse<TranscriptionDto.CompleteResponse>> processBatchCallback(
            @Valid @RequestBody TranscriptionDto.BatchCallbackRequest request) {
        
        // The callback body is checked by @Valid before the service sees it.
        TranscriptionDto.CompleteResponse response = transcriptionService.processBatchCallback(request);
        // The service's CompleteResponse is returned to the caller of the callback, wrapped like
        // every other endpoint.
        return ResponseEntity.ok(com.evdalio.hgzero.common.dto.ApiResponse.success(response));
    }

    /**
     * 녹음 변환 결과 조회 API
     */
    @Operation(
            summary = "변환 결과 조회",
            description = "녹음의 전체 변환 결과를 조회합니다."
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "조회 성공",
                    content = @Content(schema = @Schema(implementation = TranscriptionDto.Response.class))),
            @ApiResponse(responseCode = "404", description = "변환 결과를 찾을 수 없음")
    })
    @GetMapping("/{recordingId}")
    public ResponseEntity<com.evdalio.hgzero.common.dto.ApiResponse<TranscriptionDto.Response>> getTranscription(
            @Parameter(description = "녹음 ID", required = true)
            @PathVariable String recordingId,
            @Parameter(description = "세그먼트 정보 포함 여부")
            @RequestParam(required = false, defaultValue = "false") Boolean includeSegments,
            @Parameter(description = "특정 화자 필터")
            @RequestParam(required = false) String speakerId) {

        // includeSegments falls back to false when the query parameter is absent, so a normal
        // request never passes null. speakerId stays null when omitted, and the service receives
        // it that way, meaning no speaker filter was asked for. recordingId comes from the path
        // exactly as sent.
        TranscriptionDto.Response response = transcriptionService.getTranscription(recordingId, includeSegments, speakerId);
        return ResponseEntity.ok(com.evdalio.hgzero.common.dto.ApiResponse.success(response));
    }
}
