/*
 * Contract for turning a meeting transcript into written minutes: the input bundles ids, meeting
 * type, write method, request date, transcript text, reference meeting ids and the requesting
 * user, and returns a ProcessedTranscript.
 */
package com.evdalio.hgzero.ai.biz.usecase;

import com.evdalio.hgzero.ai.biz.domain.ProcessedTranscript;

import java.time.LocalDate;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * 회의 전사문으로 회의록 자동 작성
 */
public interface TranscriptProcessUseCase {

    ProcessedTranscript execute(TranscriptProcessInput input);

    @Getter
    @Builder
    class TranscriptProcessInput {
        private final String meetingId;
        private final String minuteId;
        private final Integer meetingTypeSeq;
        private final String writeMethod;
        private final LocalDate requestDate;
        private final String transcriptText;
        private final List<String> referenceMeetingIds;
        private final String userId;
    }
}
