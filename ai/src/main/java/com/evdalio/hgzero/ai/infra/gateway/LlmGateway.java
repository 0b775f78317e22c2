/*
 * Implements LlmPort with one HTTP chat completions call per request: the constructor fixes the
 * base URL, timeouts and an optional bearer key on a RestClient, and complete() returns the first
 * choice's message content as text.
 */
package com.evdalio.hgzero.ai.infra.gateway;

import com.evdalio.hgzero.ai.biz.usecase.out.LlmPort;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClient;

/**
 * 언어 모델 게이트웨이: POST {ai.llm.base-url}/v1/chat/completions, 첫 응답 메시지의 내용을 돌려준다
 */
@Component
public class LlmGateway implements LlmPort {

    private final RestClient restClient;
    private final String model;

    public LlmGateway(RestClient.Builder builder,
                      @Value("${ai.llm.base-url}") String baseUrl,
                      @Value("${ai.llm.model}") String model,
                      @Value("${ai.llm.api-key:}") String apiKey,
                      @Value("${ai.llm.timeout-ms:10000}") long timeoutMs) {
        this.model = model;
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        // timeoutMs bounds both connect and read, and is 10000 ms unless ai.llm.timeout-ms is set.
        requestFactory.setConnectTimeout(Duration.ofMillis(timeoutMs));
        requestFactory.setReadTimeout(Duration.ofMillis(timeoutMs));
        this.restClient = builder.baseUrl(baseUrl)
                .requestFactory(requestFactory)
                .defaultHeaders(headers -> {
                    // The default empty api-key sends no Authorization header.
                    if (!apiKey.isBlank()) {
                        headers.setBearerAuth(apiKey);
                    }
                })
                .build();
    }

    @Override
    public String complete(LlmTask task, String systemPrompt, String userContent) {
        JsonNode response = restClient.post().uri("/v1/chat/completions")
                .body(Map.of("model", model, "messages", List.of(
                        Map.of("role", "system", "content", "TASK: " + task.name() + "\n" + systemPrompt),
                        Map.of("role", "user", "content", userContent))))
                .retrieve().body(JsonNode.class);
        // path() yields missing nodes rather than null, so a reply without choices or content
        // gives an empty string instead of an exception.
        return response.path("choices").path(0).path("message").path("content").asText();
    }
}
