/*
 * Minutes-writing result: a success flag, a message, the meeting and minute ids, and the summary
 * with item counts.
 */
package com.evdalio.hgzero.ai.infra.dto.response;

import com.evdalio.hgzero.ai.infra.dto.common.TranscriptContentDto;

import lombok.Data;

/**
 * 회의록 자동 작성 응답
 */
@Data
public class TranscriptProcessResponse {

    private boolean success;
    private String message;
    private String meetingId;
    private String minuteId;
    private TranscriptContentDto result;
}
