/*
 * Related-minutes search result, with the total match count and a cached flag.
 */
package com.evdalio.hgzero.ai.infra.dto.response;

import com.evdalio.hgzero.ai.biz.domain.RelatedMinutes;

import lombok.Data;

/**
 * 관련 회의록 응답
 */
@Data
public class RelatedTranscriptsResponse {

    private int totalFound;
    private boolean cached;
    private RelatedMinutes relatedMinutes;
}
