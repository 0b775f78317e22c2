/*
 * Contract for finding glossary terms in text: the input is the text plus meeting, minute and
 * section ids, and the result returns highlights, a term map and a count.
 */
package com.evdalio.hgzero.ai.biz.usecase;

import com.evdalio.hgzero.ai.biz.domain.Term;
import com.evdalio.hgzero.ai.biz.domain.TermHighlight;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;

/**
 * 용어 감지: 텍스트에서 용어집의 용어와 위치를 찾는다
 */
public interface TermDetectionUseCase {

    TermDetectionResult execute(TermDetectionInput input);

    @Getter
    @Builder
    class TermDetectionInput {
        private final String text;
        private final String meetingId;
        private final String minuteId;
        private final String sectionId;
    }

    @Getter
    @Builder
    class TermDetectionResult {
        private final int totalFound;
        private final List<TermHighlight> highlights;
        private final Map<String, Term> termMap;
        /**
         * True when the result came from an earlier detection of the same text, as the second
         * identical request in the tests shows.
         */
        private final boolean cached;
    }
}
