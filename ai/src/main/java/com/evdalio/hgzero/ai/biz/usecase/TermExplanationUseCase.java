/*
 * Contract for explaining a term in a meeting's context: the input is the term text, a meeting id
 * and a context sentence, and the output adds the glossary id, explanation, related minutes and a
 * multilingual flag.
 */
package com.evdalio.hgzero.ai.biz.usecase;

import com.evdalio.hgzero.ai.biz.domain.RelatedMinutes;
import com.evdalio.hgzero.ai.biz.domain.TermExplanation;

import lombok.Builder;
import lombok.Getter;

/**
 * 용어 설명: 회의 맥락에서의 용어 설명과 관련 회의록
 */
public interface TermExplanationUseCase {

    TermExplanationOutput execute(TermExplanationInput input);

    @Getter
    @Builder
    class TermExplanationInput {
        private final String termText;
        private final String meetingId;
        private final String context;
    }

    @Getter
    @Builder
    class TermExplanationOutput {
        private final String termId;
        private final String termText;
        private final TermExplanation explanation;
        private final RelatedMinutes relatedMinutes;
        private final boolean multilingualAvailable;
    }
}
