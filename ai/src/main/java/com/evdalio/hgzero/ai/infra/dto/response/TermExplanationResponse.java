/*
 * Term explanation result: glossary term id and text, the explanation, related minutes, and
 * whether other languages are available.
 */
package com.evdalio.hgzero.ai.infra.dto.response;

import com.evdalio.hgzero.ai.biz.domain.RelatedMinutes;
import com.evdalio.hgzero.ai.biz.domain.TermExplanation;

import lombok.Data;

/**
 * 용어 설명 응답
 */
@Data
public class TermExplanationResponse {

    private String termId;
    private String termText;
    private TermExplanation explanation;
    private RelatedMinutes relatedMinutes;
    private boolean multilingualAvailable;
}
