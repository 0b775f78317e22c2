package com.evdalio.hgzero.ai.biz.domain;

import lombok.Builder;
import lombok.Getter;

/**
 * 텍스트 안의 용어 위치 [startIndex, endIndex)
 */
@Getter
@Builder
public class TermHighlight {

    private final String termId;
    private final String term;
    private final int startIndex;
    private final int endIndex;
}
