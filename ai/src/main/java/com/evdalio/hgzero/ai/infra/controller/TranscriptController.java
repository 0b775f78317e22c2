/*
 * Turns speech-to-text transcript text into meeting minutes over POST /api/ai/transcripts/process.
 * The handler reads the user headers and a validated body, builds a TranscriptProcessInput, and
 * runs the use case to get a ProcessedTranscript. It then maps that result through mapToResponse,
 * which calls mapContent only when processing succeeded. The response therefore always has
 * success, message and both IDs, but it has the summary and item counts only on success.
 */
package com.evdalio.hgzero.ai.infra.controller;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.evdalio.hgzero.common.dto.ApiResponse;
import com.evdalio.hgzero.ai.biz.domain.ProcessedTranscript;
import com.evdalio.hgzero.ai.infra.dto.common.TranscriptContentDto;
import com.evdalio.hgzero.ai.infra.dto.request.TranscriptProcessRequest;
import com.evdalio.hgzero.ai.infra.dto.response.TranscriptProcessResponse;
import com.evdalio.hgzero.ai.biz.usecase.TranscriptProcessUseCase;

/**
 * 회의록 처리 컨트롤러
 *
 * <p>STT 텍스트를 회의록으로 자동 변환하는 REST API를 제공합니다.</p>
 *
 * <h3>엔드포인트:</h3>
 * <ul>
 *   <li>POST /api/ai/transcripts/process - 회의록 자동 작성</li>
 * </ul>
 */
@Slf4j
@RestController
@RequestMapping("/api/ai/transcripts")
@RequiredArgsConstructor
@Tag(name = "Transcript", description = "회의록 자동 작성 API")
public class TranscriptController {

    /**
     * This is the sole dependency, set by constructor injection through Lombok.
     */
    private final TranscriptProcessUseCase transcriptProcessUseCase;

    /**
     * 회의록 자동 작성 API
     *
     * <p>STT 텍스트를 받아 회의록 생성</p>
     *
     * @param userId 사용자 ID (헤더)
     * @param userName 사용자 이름 (헤더)
     * @param request 회의록 작성 요청
     *
     * @return 회의록 작성 결과
     */
    @PostMapping("/process")
    @Operation(summary = "회의록 자동 작성", description = "STT에서 변환된 텍스트를 받아 LLM 기반으로 회의록을 자동 작성합니다")
    public ResponseEntity<ApiResponse<TranscriptProcessResponse>> processTranscript(
            @RequestHeader("X-User-Id") String userId,
            @RequestHeader("X-User-Name") String userName,
            @Valid @RequestBody TranscriptProcessRequest request
    ) {
        // X-User-Id and X-User-Name are both required headers, so Spring rejects a call missing
        // either one before this line; userId is then placed in the input alongside the body
        // fields.
        log.info("회의록 자동 작성 요청 수신 - userId={}, meetingId={}", userId, request.getMeetingId());

        // Use Case 입력 생성
        TranscriptProcessUseCase.TranscriptProcessInput input = TranscriptProcessUseCase.TranscriptProcessInput.builder()
                .meetingId(request.getMeetingId())
                .minuteId(request.getMinuteId())
                .meetingTypeSeq(request.getMeetingTypeSeq())
                .writeMethod(request.getWriteMethod())
                .requestDate(request.getRequestDate())
                .transcriptText(request.getTranscriptText())
                .referenceMeetingIds(request.getReferenceMeetingIds())
                .userId(userId)
                .build();

        // Use Case 실행
        ProcessedTranscript result = transcriptProcessUseCase.execute(input);

        // 응답 생성
        TranscriptProcessResponse response = mapToResponse(result);
        // The status is HTTP 200 even when the ProcessedTranscript reports failure, so callers
        // must check the success field inside the body.
        return ResponseEntity.ok(ApiResponse.success(response));
    }

    // ====================================
    // Mapping Methods
    // ====================================

    TranscriptProcessResponse mapToResponse(ProcessedTranscript transcript) {
        // This method is package-private, like mapContent, so other classes in the same package
        // can call the mapping directly.
        TranscriptProcessResponse response = new TranscriptProcessResponse();
        response.setSuccess(transcript.isSuccess());
        response.setMessage(transcript.getResultMessage());
        response.setMeetingId(transcript.getMeetingId());
        response.setMinuteId(transcript.getMinuteId());

        // On failure the result is left unset, so only the message tells the caller what went
        // wrong, and no counts are ever built from a failed transcript.
        if (transcript.isSuccess()) {
            response.setResult(mapContent(transcript));
        }
        return response;
    }

    /**
     * Reduces the transcript to its summary and four item counts; the item lists themselves are
     * not put into the response.
     */
    TranscriptContentDto mapContent(ProcessedTranscript transcript) {
        TranscriptContentDto content = new TranscriptContentDto();
        content.setMeetingSummary(transcript.getMeetingSummary());
        // Each count treats a null list as 0; a transcript with three agenda items and null
        // decision items yields an agendaItemCount of 3 and a decisionItemCount of 0.
        content.setAgendaItemCount(
                transcript.getAgendaItems() != null ? transcript.getAgendaItems().size() : 0);
        content.setDiscussionItemCount(
                transcript.getDiscussionItems() != null ? transcript.getDiscussionItems().size() : 0);
        content.setDecisionItemCount(
                transcript.getDecisionItems() != null ? transcript.getDecisionItems().size() : 0);
        content.setActionItemCount(
                transcript.getActionItems() != null ? transcript.getActionItems().size() : 0);
        return content;
    }
}
