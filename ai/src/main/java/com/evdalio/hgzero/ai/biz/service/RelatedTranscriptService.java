/*
 * Answers related-minutes searches from MinutesIndex. It trims matches to the requested limit and
 * turns them into RelatedMinutes items with rounded scores and a reason. Results are cached under
 * a key that starts with the index version, so any put makes older keys unreachable and forces a
 * fresh search.
 */
package com.evdalio.hgzero.ai.biz.service;

import com.evdalio.hgzero.ai.biz.domain.RelatedMinutes;
import com.evdalio.hgzero.ai.biz.usecase.RelatedTranscriptSearchUseCase;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * 관련 회의록 검색: 현재 회의를 뺀 색인에서 유사도 높은 순으로 limit 개 (색인 버전별 캐시)
 */
@Service
@RequiredArgsConstructor
public class RelatedTranscriptService implements RelatedTranscriptSearchUseCase {

    private final MinutesIndex minutesIndex;
    /**
     * Entries stay after the version moves on; only keys built with the current version are looked
     * up.
     */
    private final Map<String, RelatedTranscriptSearchOutput> cache = new ConcurrentHashMap<>();

    @Override
    public RelatedTranscriptSearchOutput execute(RelatedTranscriptSearchInput input) {
        String key = minutesIndex.version() + "|" + input.getCurrentMeetingId() + "|" + input.getQuery() + "|" + input.getLimit();
        RelatedTranscriptSearchOutput cached = cache.get(key);
        if (cached != null) {
            // A hit is returned as a new output flagged cached, sharing the stored items.
            return RelatedTranscriptSearchOutput.builder().totalFound(cached.getTotalFound())
                    .relatedMinutes(cached.getRelatedMinutes()).cached(true).build();
        }
        List<MinutesIndex.Match> matches = minutesIndex.search(input.getQuery(), input.getCurrentMeetingId());
        // totalFound counts every match before the limit. A limit of 0 or below is clamped to 0,
        // which gives no items.
        List<RelatedMinutes.Item> items = matches.stream().limit(Math.max(0, input.getLimit()))
                .map(match -> RelatedMinutes.Item.builder()
                        .minutesId(match.entry().minutesId())
                        .meetingId(match.entry().meetingId())
                        .title(match.entry().title())
                        .relevanceScore(Math.round(match.score() * 1000) / 1000.0)
                        .reason(match.sharedWords().isEmpty() ? "유사한 표현" : "공통 용어: " + String.join(", ", match.sharedWords()))
                        .meetingDate(match.entry().meetingDate())
                        .build())
                .toList();
        RelatedTranscriptSearchOutput output = RelatedTranscriptSearchOutput.builder().totalFound(matches.size())
                .relatedMinutes(RelatedMinutes.builder().items(items).build()).cached(false).build();
        cache.put(key, output);
        return output;
    }
}
