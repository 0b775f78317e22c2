/*
 * Copies a Suggestion's main minutes text, its related minutes list (the reference the getter
 * returns) and extra text into the discussion response body.
 */
package com.evdalio.hgzero.ai.infra.dto.common;

import com.evdalio.hgzero.ai.biz.domain.Suggestion;

import java.util.List;

import lombok.Data;

/**
 * 논의사항 제안
 */
@Data
public class DiscussionSuggestionDto {

    private String mainMinutes;
    private List<String> relatedMinutes;
    private String extra;

    public static DiscussionSuggestionDto from(Suggestion suggestion) {
        DiscussionSuggestionDto dto = new DiscussionSuggestionDto();
        dto.setMainMinutes(suggestion.getMainMinutes());
        dto.setRelatedMinutes(suggestion.getRelatedMinutes());
        dto.setExtra(suggestion.getExtra());
        return dto;
    }
}
