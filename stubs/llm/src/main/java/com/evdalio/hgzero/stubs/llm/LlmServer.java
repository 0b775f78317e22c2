/*
 * Unlike a real chat-completions service, answers come from fixed text rules, not a model, so
 * identical requests get identical content, apart from Korean month-day dates, which depend on the
 * current day. Any HTTP method reaches the route, and no authentication header is checked.
 */
package com.evdalio.hgzero.stubs.llm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for a language model (none can be had here). A loopback HTTP server for the one route
 * the ai service's LlmPort calls, POST /v1/chat/completions ({model, messages: [system, user]}),
 * answering {choices: [{message: {content}}]} whose content is JSON computed from the user text for
 * the task named on the system message's first line ("TASK: ..."): keywords by frequency, a summary
 * from the highest-scoring sentences, decisions and action items by cue words, assignees before
 * 님/씨 and dates found in the text. Start: {@code java -jar llm-standin-1.0.0-exec.jar [port]} (default 8094).
 */
public final class LlmServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern SENTENCE_END = Pattern.compile("(?<=[.!?。])\\s+|\\n+");
    private static final Pattern TOKEN = Pattern.compile("[\\p{IsHangul}\\p{IsAlphabetic}\\d]+");
    private static final Pattern PARTICLE = Pattern.compile("(으로|에서|까지|부터|에게|은|는|이|가|을|를|에|의|로|와|과|도|만)$");
    private static final Pattern DECISION = Pattern.compile("결정|하기로|확정|합의|승인|decid|agree", Pattern.CASE_INSENSITIVE);
    private static final Pattern ACTION = Pattern.compile("까지|담당|하겠습니다|해야|예정|작성|준비|will |todo|action", Pattern.CASE_INSENSITIVE);
    private static final Pattern ASSIGNEE = Pattern.compile("([\\p{IsHangul}A-Za-z]{2,10})\\s?(님|씨)");
    private static final Pattern ISO_DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    private static final Pattern KOREAN_DATE = Pattern.compile("(\\d{1,2})월\\s*(\\d{1,2})일");
    private static final Pattern POSITIVE = Pattern.compile("좋|찬성|만족|성공|기대|동의|great|good", Pattern.CASE_INSENSITIVE);
    private static final Pattern NEGATIVE = Pattern.compile("우려|문제|지연|반대|위험|어렵|risk|issue", Pattern.CASE_INSENSITIVE);
    private static final Set<String> STOPWORDS = Set.of("그리고", "그래서", "하지만", "있습니다", "합니다", "했습니다",
            "하였다", "있다", "대한", "대해", "위해", "안건", "제목", "사항", "회의록", "the", "and", "for", "with", "this", "that");

    private final HttpServer server;

    public LlmServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/chat/completions", this::complete);
    }

    public static void main(String[] args) throws IOException {
        LlmServer llm = new LlmServer(args.length > 0 ? Integer.parseInt(args[0]) : 8094);
        llm.start();
        System.out.println("language model stand-in on http://127.0.0.1:" + llm.port());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void complete(HttpExchange exchange) throws IOException {
        try (exchange) {
            JsonNode request = JSON.readTree(exchange.getRequestBody());
            String system = "";
            String user = "";
            // Only the last system message and the last user message are kept, and earlier turns
            // and other roles are dropped, whereas a real service reads the whole conversation.
            for (JsonNode message : request.path("messages")) {
                if ("system".equals(message.path("role").asText())) {
                    system = message.path("content").asText();
                } else if ("user".equals(message.path("role").asText())) {
                    user = message.path("content").asText();
                }
            }
            String task = system.lines().findFirst().orElse("").replace("TASK:", "").trim();
            ObjectNode content = answer(task, user);
            ObjectNode response = JSON.createObjectNode();
            // The response carries only model and choices; a real completion also has fields such
            // as id, usage and finish_reason, which are absent here.
            response.put("model", request.path("model").asText("stand-in"));
            response.putArray("choices").addObject().putObject("message")
                    .put("role", "assistant").put("content", JSON.writeValueAsString(content));
            byte[] body = JSON.writeValueAsBytes(response);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // A task that answer does not handle gives status 400, yet a body is still sent whose
            // message content is the JSON text null; a real service has no notion of these tasks
            // and does not reject them.
            exchange.sendResponseHeaders(content == null ? 400 : 200, body.length);
            exchange.getResponseBody().write(body);
        } catch (RuntimeException e) {
            // A runtime failure gives status 500 with an empty body, not the JSON error object a
            // real service returns.
            exchange.sendResponseHeaders(500, -1);
        }
    }

    /** The JSON answer of one task, computed from the user text (sections start with "### name"). */
    ObjectNode answer(String task, String user) {
        Map<String, String> sections = sections(user);
        String text = sections.getOrDefault("", user);
        ObjectNode out = JSON.createObjectNode();
        switch (task) {
            case "TRANSCRIPT_MINUTES" -> {
                out.put("summary", summary(text));
                strings(out.putArray("agendaItems"), agenda(text));
                strings(out.putArray("discussionItems"), discussion(text));
                strings(out.putArray("decisionItems"), matching(text, DECISION));
                strings(out.putArray("actionItems"), matching(text, ACTION));
            }
            case "SECTION_SUMMARY" -> out.put("summary", summary(text));
            case "TODO_EXTRACTION" -> todos(out.putArray("todos"), text);
            case "DECISION_SUGGESTION" -> {
                strings(out.putArray("decisions"), matching(text, DECISION));
                todos(out.putArray("actionItems"), text);
                out.put("restructured", sentences(text).size() > matching(text, DECISION).size() + matching(text, ACTION).size());
            }
            case "DISCUSSION_SUGGESTION" -> {
                String current = sections.getOrDefault("현재 회의", "");
                List<String> uncovered = keywords(sections.getOrDefault("안건", ""), 5).stream()
                        .filter(k -> !current.contains(k)).toList();
                out.put("mainMinutes", uncovered.isEmpty() ? null : "아직 다루지 않은 주제: " + String.join(", ", uncovered));
                String related = sections.getOrDefault("관련 회의", "");
                List<String> open = new ArrayList<>(matching(related, ACTION));
                open.addAll(matching(related, DECISION));
                strings(out.putArray("relatedMinutes"), open.stream().distinct().toList());
                out.put("extra", current.isBlank() ? null : "현재 논의 요약: " + summary(current));
            }
            case "TERM_EXPLANATION" -> {
                String term = sections.getOrDefault("용어", "").trim();
                List<String> uses = sentences(sections.getOrDefault("문맥", "")).stream().filter(s -> s.contains(term)).toList();
                out.put("contextualMeaning", uses.isEmpty()
                        ? "'" + term + "'은(는) " + sections.getOrDefault("정의", "정의가 알려지지 않은 용어입니다.").trim()
                        : "이 회의에서 '" + term + "'은(는) 다음 맥락으로 쓰였습니다: " + String.join(" / ", uses));
            }
            case "MINUTES_ANALYSIS" -> analysis(out, text);
            default -> {
                return null;
            }
        }
        return out;
    }

    private void analysis(ObjectNode out, String text) {
        List<String> decisions = matching(text, DECISION);
        ArrayNode keyPoints = out.putArray("keyPoints");
        List<String> top = topSentences(text, 4);
        for (String sentence : sentences(text).stream().filter(s -> top.contains(s) || DECISION.matcher(s).find()
                || ACTION.matcher(s).find()).toList()) {
            keyPoints.addObject().put("content", sentence)
                    .put("category", DECISION.matcher(sentence).find() ? "DECISION"
                            : ACTION.matcher(sentence).find() ? "ACTION" : "DISCUSSION");
        }
        strings(out.putArray("keywords"), keywords(text, 5));
        out.put("summary", summary(text));
        strings(out.putArray("decisions"), decisions);
        List<String> positive = words(text, POSITIVE);
        List<String> negative = words(text, NEGATIVE);
        int total = Math.max(1, sentences(text).size());
        double positiveScore = Math.min(1.0, (double) positive.size() / total);
        double negativeScore = Math.min(1.0 - positiveScore, (double) negative.size() / total);
        ObjectNode sentiment = out.putObject("sentiment");
        sentiment.put("overall", positiveScore > negativeScore ? "POSITIVE" : negativeScore > positiveScore ? "NEGATIVE" : "NEUTRAL");
        sentiment.put("positiveScore", positiveScore).put("negativeScore", negativeScore)
                .put("neutralScore", 1.0 - positiveScore - negativeScore);
        strings(sentiment.putArray("positiveKeywords"), positive);
        strings(sentiment.putArray("negativeKeywords"), negative);
    }

    private static Map<String, String> sections(String user) {
        Map<String, String> sections = new LinkedHashMap<>();
        String name = "";
        StringBuilder body = new StringBuilder();
        for (String line : user.split("\n", -1)) {
            if (line.startsWith("### ")) {
                sections.merge(name, body.toString(), String::concat);
                name = line.substring(4).trim();
                body = new StringBuilder();
            } else {
                body.append(line).append('\n');
            }
        }
        sections.merge(name, body.toString(), String::concat);
        if (sections.getOrDefault("", "").isBlank()) {
            sections.put("", String.join("\n", sections.values()));
        }
        return sections;
    }

    static List<String> sentences(String text) {
        return Arrays.stream(SENTENCE_END.split(text)).map(String::trim)
                .filter(s -> s.length() > 1 && !s.startsWith("안건")).toList();
    }

    private static List<String> tokens(String text) {
        List<String> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(text.toLowerCase());
        while (matcher.find()) {
            String token = matcher.group();
            if (token.length() > 2) {
                token = PARTICLE.matcher(token).replaceFirst("");
            }
            if (token.length() >= 2 && !STOPWORDS.contains(token) && !token.chars().allMatch(Character::isDigit)) {
                tokens.add(token);
            }
        }
        return tokens;
    }

    static List<String> keywords(String text, int count) {
        Map<String, Long> frequency = tokens(text).stream()
                .collect(Collectors.groupingBy(t -> t, LinkedHashMap::new, Collectors.counting()));
        return frequency.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                .limit(count).map(Map.Entry::getKey).toList();
    }

    private static List<String> topSentences(String text, int count) {
        List<String> sentences = sentences(text);
        List<String> keywords = keywords(text, 10);
        List<String> best = sentences.stream()
                .sorted((a, b) -> Long.compare(score(b, keywords), score(a, keywords))).limit(count).toList();
        return sentences.stream().filter(best::contains).toList();
    }

    private static long score(String sentence, List<String> keywords) {
        return tokens(sentence).stream().filter(keywords::contains).count();
    }

    static String summary(String text) {
        return String.join(" ", topSentences(text, 2));
    }

    private static List<String> agenda(String text) {
        List<String> agenda = text.lines().map(String::trim).filter(l -> l.startsWith("안건"))
                .map(l -> l.replaceFirst("^안건\\s*\\d*\\s*[:：.]?\\s*", "")).filter(l -> !l.isBlank()).toList();
        return agenda.isEmpty() ? sentences(text).stream().limit(1).toList() : agenda;
    }

    private static List<String> discussion(String text) {
        return sentences(text).stream().filter(s -> !DECISION.matcher(s).find() && !ACTION.matcher(s).find())
                .limit(5).toList();
    }

    private static List<String> matching(String text, Pattern cue) {
        return sentences(text).stream().filter(s -> cue.matcher(s).find()).toList();
    }

    private static List<String> words(String text, Pattern cue) {
        return tokens(text).stream().filter(t -> cue.matcher(t).find()).distinct().toList();
    }

    private static void todos(ArrayNode todos, String text) {
        for (String sentence : matching(text, ACTION)) {
            ObjectNode todo = todos.addObject();
            todo.put("content", sentence);
            Matcher assignee = ASSIGNEE.matcher(sentence);
            todo.put("assigneeName", assignee.find() ? assignee.group(1) : null);
            LocalDate due = date(sentence);
            todo.put("dueDate", due != null ? due.toString() : null);
            todo.put("priority", sentence.matches(".*(긴급|시급|중요|ASAP|urgent).*") ? "HIGH" : "MEDIUM");
            todo.put("sourceText", sentence);
        }
    }

    static LocalDate date(String sentence) {
        Matcher iso = ISO_DATE.matcher(sentence);
        if (iso.find()) {
            return LocalDate.of(Integer.parseInt(iso.group(1)), Integer.parseInt(iso.group(2)), Integer.parseInt(iso.group(3)));
        }
        Matcher korean = KOREAN_DATE.matcher(sentence);
        if (korean.find()) {
            LocalDate date = LocalDate.now().withMonth(Integer.parseInt(korean.group(1))).withDayOfMonth(Integer.parseInt(korean.group(2)));
            return date.isBefore(LocalDate.now()) ? date.plusYears(1) : date;
        }
        return null;
    }

    private static void strings(ArrayNode array, List<String> values) {
        values.forEach(array::add);
    }
}
