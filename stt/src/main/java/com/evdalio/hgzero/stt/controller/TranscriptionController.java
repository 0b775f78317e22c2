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

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 음성 변환 컨트롤러
 * - 음성을 텍스트로 변환하는 API 제공
 */
@Slf4j
@RestController
@RequestMapping("/api/stt/transcription")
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
    public ResponseEntity<unnamed.ApiResponse<TranscriptSegmentDto.Response>> processAudioStream(
            @Valid @RequestBody TranscriptionDto.StreamRequest request) {

        TranscriptSegmentDto.Response response = transcriptionService.processAudioStream(request);
        return ResponseEntity.ok(unnamed.ApiResponse.success(response));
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
    public ResponseEntity<unnamed.ApiResponse<TranscriptionDto.Response>> getTranscription(
            @Parameter(description = "녹음 ID", required = true)
            @PathVariable String recordingId) {

        TranscriptionDto.Response response = transcriptionService.getTranscription(recordingId, null, null);
        return ResponseEntity.ok(unnamed.ApiResponse.success(response));
    }
}
