/*
 * Immutable glossary term copied from a glossary entry, with occurrences counting its highlights
 * in one detected text.
 */
package com.evdalio.hgzero.ai.biz.domain;

import lombok.Builder;
import lombok.Getter;

/**
 * 용어집 용어와 텍스트 안의 출현 수
 */
@Getter
@Builder
public class Term {

    private final String termId;
    private final String term;
    private final String category;
    private final String definition;
    private final String englishName;
    private final int occurrences;
}
