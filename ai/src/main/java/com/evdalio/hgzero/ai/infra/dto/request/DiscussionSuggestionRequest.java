/*
 * Mutable request body for discussion suggestions; its fields match DiscussionSuggestionInput one
 * for one.
 */
package com.evdalio.hgzero.ai.infra.dto.request;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 논의사항 제안 요청
 */
@Data
public class DiscussionSuggestionRequest {

    private String meetingId;
    private String assemblyItem;
    private LocalDateTime startedAt;
    private String relatedMeetingId;
}
