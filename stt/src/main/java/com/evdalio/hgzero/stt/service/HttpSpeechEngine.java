/*
 * Implements SpeechEngine over HTTP. Each call posts raw audio bytes as application/octet-stream
 * to the server at stt.engine.base-url and converts the response body into the interface's
 * records.
 */
package com.evdalio.hgzero.stt.service;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClient;

/**
 * HTTP 음성 인식 엔진 클라이언트 (POST /transcribe, /identify, /batch 에 오디오 바이트 전송)
 */
@Component
public class HttpSpeechEngine implements SpeechEngine {

    private final RestClient restClient;

    public HttpSpeechEngine(RestClient.Builder builder, @Value("${stt.engine.base-url}") String baseUrl) {
        this.restClient = builder.baseUrl(baseUrl).build();
    }

    @Override
    public Recognition transcribe(byte[] audio, String language) {
        // The {language} placeholder is filled and encoded from the trailing argument, for example
        // language=ko-KR.
        return post("/transcribe?language={language}", audio, Recognition.class, language);
    }

    @Override
    public VoiceProfile identify(byte[] audio) {
        return post("/identify", audio, VoiceProfile.class);
    }

    @Override
    public void submitBatch(String jobId, byte[] audio, String language, String callbackUrl) {
        // The response body is read as a String and ignored. Because callbackUrl is expanded as a
        // template variable, it is encoded as a single query value even if it has its own query
        // string.
        post("/batch?jobId={jobId}&language={language}&callbackUrl={callbackUrl}", audio, String.class,
                jobId, language, callbackUrl);
    }

    /**
     * Variables fill the URI template placeholders in order. retrieve() throws on 4xx and 5xx
     * responses by default, so failures reach the caller as exceptions.
     */
    private <T> T post(String uri, byte[] audio, Class<T> type, Object... variables) {
        return restClient.post().uri(uri, variables).contentType(MediaType.APPLICATION_OCTET_STREAM)
                .body(audio).retrieve().body(type);
    }
}
