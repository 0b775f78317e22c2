/*
 * Loads glossary entries once from the classpath resource and answers lookups by name or id, plus
 * term detection in text. detect ranks every name of every entry longest first, so longer names
 * claim their characters before shorter ones. It marks claimed positions so later names cannot
 * overlap them, then sorts the hits by start position. All-ASCII names must not touch ASCII
 * letters on either side, and matching ignores case by lowercasing with Locale.ROOT.
 */
package com.evdalio.hgzero.ai.biz.service;

import com.evdalio.hgzero.ai.biz.domain.TermHighlight;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * 용어집 (glossary.json): 용어와 별칭을 텍스트에서 찾는다 (긴 표기 우선, 겹치지 않게, 라틴 문자는 대소문자 무시)
 */
@Component
public class Glossary {

    public record Entry(String id, String term, List<String> aliases, String category, String definition, String englishName) {

        /**
         * Puts the main term first, ahead of the aliases; aliases must be non-null for the copy to
         * succeed.
         */
        List<String> names() {
            List<String> names = new ArrayList<>(aliases);
            names.add(0, term);
            return names;
        }
    }

    private final List<Entry> entries;

    public Glossary(ObjectMapper objectMapper) {
        // Any IOException is rethrown unchecked, so the component, and with it the application
        // context, fails to start.
        try (InputStream in = getClass().getResourceAsStream("/glossary.json")) {
            this.entries = objectMapper.readValue(in, new TypeReference<List<Entry>>() { });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Optional<Entry> find(String name) {
        // Returns the first entry in file order whose term or alias equals the trimmed name,
        // ignoring case; only the query is trimmed, not the stored names.
        return entries.stream().filter(e -> e.names().stream().anyMatch(n -> n.equalsIgnoreCase(name.trim()))).findFirst();
    }

    public Entry byId(String id) {
        // Throws NoSuchElementException for an unknown id. The ids that detect yields come from
        // loaded entries, so TermService's lookups find them.
        return entries.stream().filter(e -> e.id().equals(id)).findFirst().orElseThrow();
    }

    /** 텍스트 안의 용어 위치, 앞에서부터 */
    public List<TermHighlight> detect(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        List<TermHighlight> found = new ArrayList<>();
        // taken[i] is true once a position in the lowercased text belongs to an accepted hit.
        boolean[] taken = new boolean[text.length()];
        // Pairs each entry with each of its names, longest first, and the stable sort keeps file
        // order for equal lengths. For example, with names 'API' and 'API Gateway' in 'API Gateway
        // API', 'API Gateway' takes 0..11 first, so 'API' is accepted only at 12..15.
        entries.stream()
                .flatMap(e -> e.names().stream().map(n -> new Object[] {e, n}))
                .sorted(Comparator.comparingInt(pair -> -((String) pair[1]).length()))
                .forEach(pair -> {
                    Entry entry = (Entry) pair[0];
                    String name = ((String) pair[1]).toLowerCase(Locale.ROOT);
                    // Steps one past each hit, so overlapping occurrences are tried as well; in
                    // 'aaa' the name 'aa' is found at 0 and 1, and the taken check rejects the
                    // second.
                    for (int at = lower.indexOf(name); at >= 0; at = lower.indexOf(name, at + 1)) {
                        if (!isTaken(taken, at, at + name.length()) && !insideLatinWord(lower, at, at + name.length())) {
                            for (int i = at; i < at + name.length(); i++) {
                                taken[i] = true;
                            }
                            found.add(TermHighlight.builder().termId(entry.id()).term(entry.term())
                                    .startIndex(at).endIndex(at + name.length()).build());
                        }
                    }
                });
        // Hits are collected in name-length order, so this sort restores reading order.
        found.sort(Comparator.comparingInt(TermHighlight::getStartIndex));
        return found;
    }

    private static boolean isTaken(boolean[] taken, int from, int to) {
        for (int i = from; i < to; i++) {
            if (taken[i]) {
                return true;
            }
        }
        return false;
    }

    /** 라틴 문자 용어(API)가 더 긴 단어(RAPID)의 일부인 경우 */
    private static boolean insideLatinWord(String text, int from, int to) {
        // Only all-ASCII names get the boundary check, so a Korean term can still match inside a
        // longer Korean word. 'api' in 'rapid' is rejected because of the 'r' before it. 'api' in
        // 'api-key' or 'api2' passes, because '-' and '2' are not letters.
        boolean latin = text.substring(from, to).chars().allMatch(c -> c < 128);
        return latin && ((from > 0 && Character.isLetter(text.charAt(from - 1)) && text.charAt(from - 1) < 128)
                || (to < text.length() && Character.isLetter(text.charAt(to)) && text.charAt(to) < 128));
    }
}
