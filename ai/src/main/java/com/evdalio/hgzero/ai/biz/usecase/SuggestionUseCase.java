/*
 * Contract for the two suggestion jobs, discussion and decision, each taking its own read-only
 * builder input and returning a Suggestion domain object.
 */
package com.evdalio.hgzero.ai.biz.usecase;

import com.evdalio.hgzero.ai.biz.domain.Suggestion;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Getter;

/**
 * 논의사항/결정사항 제안
 */
public interface SuggestionUseCase {

    Suggestion generateDiscussion(DiscussionSuggestionInput input);

    Suggestion generateDecision(DecisionSuggestionInput input);

    @Getter
    @Builder
    class DiscussionSuggestionInput {
        private final String meetingId;
        private final String assemblyItem;
        private final LocalDateTime startedAt;
        /**
         * The discussion input names a second meeting to draw on, while the decision input carries
         * the current transcript text in its place.
         */
        private final String relatedMeetingId;
    }

    @Getter
    @Builder
    class DecisionSuggestionInput {
        private final String meetingId;
        private final String assemblyItem;
        private final LocalDateTime startedAt;
        private final String currentTranscript;
    }
}
