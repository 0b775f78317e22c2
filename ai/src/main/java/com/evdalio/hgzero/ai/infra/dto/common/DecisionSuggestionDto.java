/*
 * Flattens a Suggestion into the decision response, copying its decisions and action items JSON
 * strings and its restructured flag.
 */
package com.evdalio.hgzero.ai.infra.dto.common;

import com.evdalio.hgzero.ai.biz.domain.Suggestion;
import com.fasterxml.jackson.annotation.JsonRawValue;

import lombok.Data;

/**
 * 결정사항 제안 (결정사항, 액션 아이템은 JSON 배열 그대로)
 */
@Data
public class DecisionSuggestionDto {

    @JsonRawValue
    private String decisions;
    @JsonRawValue
    private String actionItems;
    private boolean restructured;

    public static DecisionSuggestionDto from(Suggestion suggestion) {
        DecisionSuggestionDto dto = new DecisionSuggestionDto();
        dto.setDecisions(suggestion.getDecisionsJson());
        dto.setActionItems(suggestion.getActionItemsJson());
        dto.setRestructured(suggestion.isRestructured());
        return dto;
    }
}
