/*
 * Immutable suggestion result. Discussion suggestions fill the first three fields and decision
 * suggestions fill the last three, leaving the others null or false.
 */
package com.evdalio.hgzero.ai.biz.domain;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * 논의사항/결정사항 제안 (결정사항과 액션 아이템은 JSON 배열 텍스트)
 */
@Getter
@Builder
public class Suggestion {

    private final String mainMinutes;
    private final List<String> relatedMinutes;
    private final String extra;
    private final boolean restructured;
    private final String decisionsJson;
    private final String actionItemsJson;
}
