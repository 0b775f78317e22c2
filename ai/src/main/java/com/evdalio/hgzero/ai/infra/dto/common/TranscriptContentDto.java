/*
 * Summary text and per-kind item counts for minutes written from a transcript.
 */
package com.evdalio.hgzero.ai.infra.dto.common;

import lombok.Data;

/**
 * 작성된 회의록 요약과 항목 수
 */
@Data
public class TranscriptContentDto {

    private String meetingSummary;
    private int agendaItemCount;
    private int discussionItemCount;
    private int decisionItemCount;
    private int actionItemCount;
}
