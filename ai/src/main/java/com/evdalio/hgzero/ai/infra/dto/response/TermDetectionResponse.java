/*
 * Term detection result: a count, highlights with start and end offsets, a map keyed by term text,
 * and a cached flag.
 */
package com.evdalio.hgzero.ai.infra.dto.response;

import com.evdalio.hgzero.ai.biz.domain.Term;
import com.evdalio.hgzero.ai.biz.domain.TermHighlight;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 용어 감지 응답
 */
@Data
public class TermDetectionResponse {

    private int totalFound;
    private List<TermHighlight> highlights;
    private Map<String, Term> termMap;
    private boolean cached;
}
