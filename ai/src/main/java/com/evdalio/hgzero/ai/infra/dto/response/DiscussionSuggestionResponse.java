/*
 * Response wrapper holding the discussion suggestion under the discussionSuggestions key.
 */
package com.evdalio.hgzero.ai.infra.dto.response;

import com.evdalio.hgzero.ai.infra.dto.common.DiscussionSuggestionDto;

import lombok.Data;

/**
 * 논의사항 제안 응답
 */
@Data
public class DiscussionSuggestionResponse {

    private DiscussionSuggestionDto discussionSuggestions;
}
