/*
 * Keeps minutes in a concurrent map keyed by minutes id and ranks them against a query with TF-IDF
 * weighted character bigrams and cosine similarity. search rebuilds document frequencies from the
 * current candidates on every call, so scores depend on which meeting is excluded. put replaces
 * any entry with the same id and bumps a version counter that RelatedTranscriptService puts into
 * its cache key.
 */
package com.evdalio.hgzero.ai.biz.service;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Component;

/**
 * 회의록 색인 (메모리): 글자 2-gram TF-IDF 벡터의 코사인 유사도로 질의와 비슷한 회의록을 찾는다
 */
@Component
public class MinutesIndex {

    public record Entry(String minutesId, String meetingId, String title, String text, LocalDateTime meetingDate) {
    }

    public record Match(Entry entry, double score, List<String> sharedWords) {
    }

    /**
     * A second put with the same minutes id replaces the earlier entry.
     */
    private final Map<String, Entry> entries = new ConcurrentHashMap<>();
    private final AtomicLong version = new AtomicLong();

    public void put(Entry entry) {
        entries.put(entry.minutesId(), entry);
        version.incrementAndGet();
    }

    /** 회의의 가장 최근 회의록 */
    public Optional<Entry> latestOfMeeting(String meetingId) {
        // Returns empty for a null or unknown meeting id, because entries with a null meetingId
        // never match.
        return entries.values().stream().filter(e -> e.meetingId() != null && e.meetingId().equals(meetingId))
                .max(Comparator.comparing(Entry::meetingDate));
    }

    /** 색인이 바뀔 때마다 증가 (검색 캐시 키) */
    public long version() {
        return version.get();
    }

    /** excludeMeetingId 의 회의록을 뺀 전체에서 유사도 0 초과, 높은 순 */
    public List<Match> search(String query, String excludeMeetingId) {
        // A null excludeMeetingId keeps every entry, and entries whose meetingId is null are
        // always kept.
        List<Entry> candidates = entries.values().stream()
                .filter(e -> excludeMeetingId == null || !excludeMeetingId.equals(e.meetingId())).toList();
        // For each bigram, the number of candidate documents containing it at least once.
        Map<String, Integer> documentFrequency = new HashMap<>();
        List<Map<String, Integer>> counts = new ArrayList<>();
        for (Entry entry : candidates) {
            Map<String, Integer> bigrams = bigrams(entry.title() + " " + entry.text());
            counts.add(bigrams);
            bigrams.keySet().forEach(b -> documentFrequency.merge(b, 1, Integer::sum));
        }
        // The query is weighted with the candidates' statistics. Bigrams found in no candidate get
        // the largest idf but add nothing to any dot product.
        Map<String, Double> queryVector = weights(bigrams(query), documentFrequency, candidates.size());
        List<Match> matches = new ArrayList<>();
        for (int i = 0; i < candidates.size(); i++) {
            double score = cosine(queryVector, weights(counts.get(i), documentFrequency, candidates.size()));
            // A score of zero means no shared bigram, and such entries are dropped.
            if (score > 0) {
                matches.add(new Match(candidates.get(i), score, sharedWords(query, candidates.get(i))));
            }
        }
        matches.sort(Comparator.comparingDouble(Match::score).reversed());
        return matches;
    }

    static Map<String, Integer> bigrams(String text) {
        Map<String, Integer> bigrams = new HashMap<>();
        // Splits on runs of characters that are neither letters nor digits. One-character words
        // are kept as unigrams so they can still match, so '회의록 A' yields '회의', '의록' and 'a'.
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (word.length() == 1) {
                bigrams.merge(word, 1, Integer::sum);
            }
            for (int i = 0; i + 2 <= word.length(); i++) {
                bigrams.merge(word.substring(i, i + 2), 1, Integer::sum);
            }
        }
        return bigrams;
    }

    private static Map<String, Double> weights(Map<String, Integer> counts, Map<String, Integer> documentFrequency, int documents) {
        Map<String, Double> weights = new HashMap<>();
        counts.forEach((bigram, count) -> weights.put(bigram,
                count * (Math.log((documents + 1.0) / (documentFrequency.getOrDefault(bigram, 0) + 1.0)) + 1.0)));
        return weights;
    }

    private static double cosine(Map<String, Double> a, Map<String, Double> b) {
        double dot = 0;
        for (Map.Entry<String, Double> e : a.entrySet()) {
            dot += e.getValue() * b.getOrDefault(e.getKey(), 0.0);
        }
        double norm = Math.sqrt(a.values().stream().mapToDouble(v -> v * v).sum())
                * Math.sqrt(b.values().stream().mapToDouble(v -> v * v).sum());
        // An empty vector on either side gives a norm of 0 and a score of 0, rather than NaN.
        return norm == 0 ? 0 : dot / norm;
    }

    private static List<String> sharedWords(String query, Entry entry) {
        String text = (entry.title() + " " + entry.text()).toLowerCase(Locale.ROOT);
        Set<String> shared = new LinkedHashSet<>();
        for (String word : query.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            // Shared words are whole query words of two or more characters found as substrings of
            // the entry, in query order without duplicates. They explain a match but do not affect
            // its score.
            if (word.length() >= 2 && text.contains(word)) {
                shared.add(word);
            }
        }
        return List.copyOf(shared);
    }
}
