/*
 * Response wrapper holding the decision suggestion under decisionSuggestions.
 */
package com.evdalio.hgzero.ai.infra.dto.response;

import com.evdalio.hgzero.ai.infra.dto.common.DecisionSuggestionDto;

import lombok.Data;

/**
 * 결정사항 제안 응답
 */
@Data
public class DecisionSuggestionResponse {

    private DecisionSuggestionDto decisionSuggestions;
}
