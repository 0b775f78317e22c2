package com.evdalio.hgzero.ai.biz.domain;

import lombok.Builder;
import lombok.Getter;

/**
 * 용어 설명 (source: LLM 또는 GLOSSARY)
 */
@Getter
@Builder
public class TermExplanation {

    private final String definition;
    private final String contextualMeaning;
    private final String source;
}
