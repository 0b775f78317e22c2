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
import com.evdalio.hgzero.ai.infra.dto.request.TodoExtractionRequest;
import com.evdalio.hgzero.ai.infra.dto.response.TodoExtractionResponse;
import com.evdalio.hgzero.ai.biz.usecase.TodoExtractionUseCase;

/**
 * Todo 자동 추출 REST API
 *
 * <p>회의록 텍스트에서 액션 아이템을 자동으로 추출합니다.</p>
 */
@Slf4j
@RestController
@RequestMapping("/api/ai/todos")
@RequiredArgsConstructor
@Tag(name = "Todo", description = "Todo 자동 추출 API")
public class TodoController {

    /**
     * Injected through the Lombok constructor because the field is final, and the extraction logic
     * lives behind it.
     */
    private final TodoExtractionUseCase todoExtractionUseCase;

    /**
     * Todo 자동 추출
     *
     * <p>회의록 텍스트에서 액션 아이템(Todo)을 자동으로 추출하고 담당자를 식별합니다.</p>
     *
     * @param userId 현재 사용자 ID
     * @param request Todo 추출 요청
     * @return 추출된 Todo 목록
     */
    @PostMapping("/extract")
    @Operation(summary = "Todo 자동 추출", description = "회의록에서 액션 아이템을 자동으로 추출하고 담당자를 식별합니다")
    public ResponseEntity<ApiResponse<TodoExtractionResponse>> extractTodos(
            @RequestHeader("X-User-Id") String userId,
            @Valid @RequestBody TodoExtractionRequest request
    ) {
        // The text must be non-null, because its length is logged here before extraction begins.
        log.info("Todo 추출 요청 - meetingId={}, minuteId={}, textLength={}",
                request.getMeetingId(), request.getMinuteId(), request.getText().length());

        // Use Case 실행
        TodoExtractionUseCase.TodoExtractionInput input =
                TodoExtractionUseCase.TodoExtractionInput.builder()
                        .meetingId(request.getMeetingId())
                        .minuteId(request.getMinuteId())
                        .text(request.getText())
                        .build();

        // The call is synchronous, so nothing is returned to the client until extraction finishes.
        TodoExtractionUseCase.TodoExtractionOutput output =
                todoExtractionUseCase.execute(input);

        // DTO 변환
        TodoExtractionResponse response = new TodoExtractionResponse();
        // totalTodos is taken from the output rather than counted from the list, so the two values
        // agree only as far as the use case keeps them in step.
        response.setTotalTodos(output.getTotalTodos());

        response.setExtractedTodos(output.getExtractedTodos());

        log.info("Todo 추출 완료 - extracted={}",
                output.getTotalTodos());

        // The reply is always HTTP 200 with ApiResponse.success once the use case returns; any
        // failure has to surface as an exception thrown before this line.
        return ResponseEntity.ok(ApiResponse.success(response));
    }
}
