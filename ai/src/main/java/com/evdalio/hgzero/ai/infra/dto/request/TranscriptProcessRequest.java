/*
 * Request body for writing minutes from a transcript; only transcriptText is @NotBlank, so an
 * empty transcript is refused while every other field may be absent.
 */
package com.evdalio.hgzero.ai.infra.dto.request;

import jakarta.validation.constraints.NotBlank;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;

/**
 * 회의록 자동 작성 요청
 */
@Data
public class TranscriptProcessRequest {

    private String meetingId;
    private String minuteId;
    private Integer meetingTypeSeq;
    private String writeMethod;
    private LocalDate requestDate;
    @NotBlank
    private String transcriptText;
    private List<String> referenceMeetingIds;
}
