/*
 * Analyses one set of minutes with a single language-model call and turns the JSON answer into
 * AiAnalysisDTO key points, decisions, keywords, summary and sentiment. The keywords become a
 * MinutesIndex query for up to three related minutes from other meetings, and a quality score is
 * computed locally. Only after success are the minutes put into the index, so later searches can
 * find them. statuses tracks each minutes id from PROCESSING to COMPLETED or FAILED.
 */
package com.evdalio.hgzero.ai.biz.service;

import com.evdalio.hgzero.ai.biz.usecase.out.LlmPort;
import com.evdalio.hgzero.common.dto.AiAnalysisDTO;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * 회의록 분석 (회의 서비스의 AiAnalysisDTO 계약): 핵심 내용, 키워드, 요약, 결정사항, 분위기는 언어 모델,
 * 관련 회의록과 품질 점수는 이 서비스가 계산하고, 분석한 회의록은 색인에 넣는다
 */
@Service
@RequiredArgsConstructor
public class MinutesAnalysisService {

    private final LlmPort llm;
    private final MinutesIndex minutesIndex;
    private final TranscriptProcessService transcripts;

    /**
     * Status per minutes id, shared across requests; a repeated analysis overwrites the earlier
     * status, and no code here removes entries.
     */
    private final Map<String, String> statuses = new ConcurrentHashMap<>();

    public AiAnalysisDTO analyze(String minutesId, String meetingId, String content) {
        LocalDateTime requestedAt = LocalDateTime.now();
        statuses.put(minutesId, "PROCESSING");
        try {
            // A non-JSON answer makes transcripts.json throw UncheckedIOException, which the catch
            // below records as FAILED.
            JsonNode answer = transcripts.json(llm.complete(LlmPort.LlmTask.MINUTES_ANALYSIS,
                    "회의록을 분석하세요. JSON {keyPoints: [{content, category}], keywords, summary, decisions, sentiment}", content));
            List<AiAnalysisDTO.KeyPoint> keyPoints = new ArrayList<>();
            // A missing keyPoints field yields a missing node whose iteration is empty, so there
            // are no key points. Indexes count from 1, confidence is a fixed 0.8, and a missing
            // category becomes DISCUSSION.
            for (JsonNode point : answer.path("keyPoints")) {
                keyPoints.add(AiAnalysisDTO.KeyPoint.builder().index(keyPoints.size() + 1).content(point.path("content").asText())
                        .confidence(0.8).category(point.path("category").asText("DISCUSSION")).build());
            }
            List<AiAnalysisDTO.Decision> decisions = TranscriptProcessService.strings(answer.path("decisions")).stream()
                    .map(decision -> AiAnalysisDTO.Decision.builder().content(decision).category("DECISION")
                            .confidence(0.8).extractedFrom(decision).build())
                    .toList();
            List<String> keywords = TranscriptProcessService.strings(answer.path("keywords"));
            // Keywords are joined with spaces into one query. The search already drops this
            // meeting's minutes, this filter also drops this minutes id, and only the top three
            // remain. With no keywords the query has no bigrams, every score is 0, and the list is
            // empty.
            List<AiAnalysisDTO.RelatedMinutes> related = minutesIndex.search(String.join(" ", keywords), meetingId).stream()
                    .filter(match -> !match.entry().minutesId().equals(minutesId)).limit(3)
                    .map(match -> AiAnalysisDTO.RelatedMinutes.builder().minutesId(match.entry().minutesId())
                            .title(match.entry().title()).relevanceScore(Math.round(match.score() * 1000) / 1000.0)
                            .reason("공통 용어: " + String.join(", ", match.sharedWords())).meetingDate(match.entry().meetingDate()).build())
                    .toList();
            // Missing sentiment fields default to NEUTRAL overall, with neutralScore 1.0 and the
            // other scores 0.
            JsonNode sentiment = answer.path("sentiment");
            // The stored date is the analysis time, not a meeting date.
            minutesIndex.put(new MinutesIndex.Entry(minutesId, meetingId, title(content), content, LocalDateTime.now()));
            statuses.put(minutesId, "COMPLETED");
            return AiAnalysisDTO.builder()
                    .minutesId(minutesId)
                    .analysisId(UUID.randomUUID().toString())
                    .status("COMPLETED")
                    .requestedAt(requestedAt)
                    .completedAt(LocalDateTime.now())
                    .result(AiAnalysisDTO.AnalysisResult.builder()
                            .keyPoints(keyPoints)
                            .keywords(keywords)
                            .summary(answer.path("summary").asText())
                            .decisions(decisions)
                            .relatedMinutes(related)
                            .sentiment(AiAnalysisDTO.SentimentAnalysis.builder()
                                    .overall(sentiment.path("overall").asText("NEUTRAL"))
                                    .positiveScore(sentiment.path("positiveScore").asDouble())
                                    .neutralScore(sentiment.path("neutralScore").asDouble(1.0))
                                    .negativeScore(sentiment.path("negativeScore").asDouble())
                                    .positiveKeywords(TranscriptProcessService.strings(sentiment.path("positiveKeywords")))
                                    .negativeKeywords(TranscriptProcessService.strings(sentiment.path("negativeKeywords")))
                                    .build())
                            .qualityScore(qualityScore(content, keyPoints.size(), decisions.size()))
                            .build())
                    .build();
        } catch (RuntimeException e) {
            // Any runtime failure, from the model call or from parsing, marks FAILED and is
            // rethrown to the caller.
            statuses.put(minutesId, "FAILED");
            throw e;
        }
    }

    /** NOT_FOUND, PROCESSING, COMPLETED 또는 FAILED */
    public String status(String minutesId) {
        // Ids that were never analysed report NOT_FOUND.
        return statuses.getOrDefault(minutesId, "NOT_FOUND");
    }

    /** 0~100: 분량(최대 40), 핵심 내용(최대 30), 결정사항 유무(30) */
    static int qualityScore(String content, int keyPoints, int decisions) {
        // Counts characters without whitespace, so 250 such characters with 2 key points and 1
        // decision give min(40,25) + 20 + 30 = 75. Fewer than 10 characters add nothing, because
        // of integer division.
        int length = content.replaceAll("\\s+", "").length();
        return Math.min(40, length / 10) + Math.min(30, keyPoints * 10) + (decisions > 0 ? 30 : 0);
    }

    private static String title(String content) {
        // Takes the trimmed text after the first line that starts with the title prefix. Otherwise
        // it takes the first line of content, or an empty string when content has no lines.
        return content.lines().filter(line -> line.startsWith("제목:")).map(line -> line.substring(3).trim())
                .findFirst().orElse(content.lines().findFirst().orElse(""));
    }
}
