/*
 * Immutable result of turning a transcript into minutes. On failure only success, resultMessage,
 * meetingId and minuteId are set, so the summary and item lists stay null.
 */
package com.evdalio.hgzero.ai.biz.domain;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * 전사문으로 작성한 회의록 (실패 시 success=false, resultMessage=원인)
 */
@Getter
@Builder
public class ProcessedTranscript {

    private final boolean success;
    private final String resultMessage;
    private final String meetingId;
    /**
     * On success this is a random UUID when the request carried no minute id.
     */
    private final String minuteId;
    private final String meetingSummary;
    private final List<String> agendaItems;
    private final List<String> discussionItems;
    private final List<String> decisionItems;
    private final List<String> actionItems;
}
