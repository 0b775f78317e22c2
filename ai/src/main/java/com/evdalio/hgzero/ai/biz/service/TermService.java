/*
 * Detects glossary terms in text and explains one term in meeting context. Detection runs
 * Glossary.detect, folds the highlights into one Term per entry with its occurrence count, and
 * caches the result by the exact text. Explanation looks up the glossary definition and asks the
 * language model for a contextual meaning, using the given context or the meeting's latest indexed
 * minutes. It falls back to the definition on any failure and attaches up to three related minutes
 * through the related-search use case.
 */
package com.evdalio.hgzero.ai.biz.service;

import com.evdalio.hgzero.ai.biz.domain.Term;
import com.evdalio.hgzero.ai.biz.domain.TermExplanation;
import com.evdalio.hgzero.ai.biz.domain.TermHighlight;
import com.evdalio.hgzero.ai.biz.usecase.RelatedTranscriptSearchUseCase;
import com.evdalio.hgzero.ai.biz.usecase.TermDetectionUseCase;
import com.evdalio.hgzero.ai.biz.usecase.TermExplanationUseCase;
import com.evdalio.hgzero.ai.biz.usecase.out.LlmPort;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * 용어 감지와 설명: 용어집으로 찾고, 회의 맥락의 설명은 언어 모델에 맡긴다 (실패 시 용어집 정의)
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class TermService implements TermDetectionUseCase, TermExplanationUseCase {

    private final Glossary glossary;
    private final MinutesIndex minutesIndex;
    private final RelatedTranscriptSearchUseCase relatedSearch;
    private final LlmPort llm;
    private final ObjectMapper objectMapper;

    /**
     * Keyed by the full input text; an identical text returns the stored highlights and terms
     * flagged cached.
     */
    private final Map<String, TermDetectionResult> detections = new ConcurrentHashMap<>();

    @Override
    public TermDetectionResult execute(TermDetectionInput input) {
        TermDetectionResult cached = detections.get(input.getText());
        if (cached != null) {
            return TermDetectionResult.builder().totalFound(cached.getTotalFound()).highlights(cached.getHighlights())
                    .termMap(cached.getTermMap()).cached(true).build();
        }
        List<TermHighlight> highlights = glossary.detect(input.getText());
        Map<String, Term> termMap = new LinkedHashMap<>();
        for (TermHighlight highlight : highlights) {
            Glossary.Entry entry = glossary.byId(highlight.getTermId());
            // Counts every highlight of the same entry. The put repeats for each highlight but
            // stores an equal Term, so termMap keeps one entry per term in first-appearance order.
            // 'API ... API' gives two highlights and one Term with occurrences 2.
            int occurrences = (int) highlights.stream().filter(h -> h.getTermId().equals(entry.id())).count();
            termMap.put(entry.term(), Term.builder().termId(entry.id()).term(entry.term()).category(entry.category())
                    .definition(entry.definition()).englishName(entry.englishName()).occurrences(occurrences).build());
        }
        // totalFound is the number of distinct terms, not of highlights.
        TermDetectionResult result = TermDetectionResult.builder().totalFound(termMap.size()).highlights(highlights)
                .termMap(termMap).cached(false).build();
        detections.put(input.getText(), result);
        return result;
    }

    @Override
    public TermExplanationOutput execute(TermExplanationInput input) {
        Optional<Glossary.Entry> entry = glossary.find(input.getTermText());
        // Unknown terms are still explained, with an empty definition in the prompt and null in
        // the result.
        String definition = entry.map(Glossary.Entry::definition).orElse(null);
        // A non-null context wins even when empty. Otherwise the meeting's latest indexed minutes
        // are used, or empty text.
        String context = input.getContext() != null ? input.getContext()
                : minutesIndex.latestOfMeeting(input.getMeetingId()).map(MinutesIndex.Entry::text).orElse("");
        TermExplanation explanation;
        try {
            String answer = llm.complete(LlmPort.LlmTask.TERM_EXPLANATION,
                    "회의 맥락에서 용어의 의미를 설명하세요. JSON {contextualMeaning}",
                    "### 용어\n" + input.getTermText() + "\n### 정의\n" + (definition != null ? definition : "") + "\n### 문맥\n" + context);
            // A valid JSON answer without contextualMeaning is not a failure and yields an empty
            // meaning.
            explanation = TermExplanation.builder().definition(definition)
                    .contextualMeaning(objectMapper.readTree(answer).path("contextualMeaning").asText()).source("LLM").build();
        } catch (Exception e) {
            // Any failure, in the model call or in parsing its answer, falls back to the glossary
            // definition as the contextual meaning; for unknown terms both are null.
            log.warn("용어 설명 생성 실패, 용어집 정의 사용 - term={}: {}", input.getTermText(), e.getMessage());
            explanation = TermExplanation.builder().definition(definition).contextualMeaning(definition).source("GLOSSARY").build();
        }
        // termText is the glossary's main term when one is found, so asking by an alias returns
        // that term. Related minutes come from the cached search, with the raw term text as the
        // query. multilingualAvailable is true only for entries with a non-null englishName.
        return TermExplanationOutput.builder()
                .termId(entry.map(Glossary.Entry::id).orElse(null))
                .termText(entry.map(Glossary.Entry::term).orElse(input.getTermText()))
                .explanation(explanation)
                .relatedMinutes(relatedSearch.execute(RelatedTranscriptSearchUseCase.RelatedTranscriptSearchInput.builder()
                        .currentMeetingId(input.getMeetingId()).query(input.getTermText()).limit(3).build()).getRelatedMinutes())
                .multilingualAvailable(entry.map(Glossary.Entry::englishName).isPresent())
                .build();
    }
}
