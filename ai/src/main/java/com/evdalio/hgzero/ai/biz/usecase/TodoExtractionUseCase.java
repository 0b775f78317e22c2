/*
 * Contract for pulling to-dos, with assignee and due date, out of free text tied to a meeting and
 * minute; the output pairs the list with a totalTodos count.
 */
package com.evdalio.hgzero.ai.biz.usecase;

import com.evdalio.hgzero.ai.biz.domain.ExtractedTodo;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * 텍스트에서 Todo 추출 (담당자, 기한)
 */
public interface TodoExtractionUseCase {

    TodoExtractionOutput execute(TodoExtractionInput input);

    @Getter
    @Builder
    class TodoExtractionInput {
        private final String meetingId;
        private final String minuteId;
        private final String text;
    }

    @Getter
    @Builder
    class TodoExtractionOutput {
        private final int totalTodos;
        private final List<ExtractedTodo> extractedTodos;
    }
}
