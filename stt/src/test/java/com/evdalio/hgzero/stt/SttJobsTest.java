/*
 * Runs the stt service end to end in a full Spring Boot context on a random port. The speech
 * engine is a local SpeechEngineServer whose address is injected as stt.engine.base-url. Most
 * calls go through MockMvc, but the batch callback and the WebSocket need the real HTTP port. Each
 * test creates its own recordings from meeting and session ids that carry the per-instance run
 * prefix. Audio is synthesized by wav, so the expected segment, speaker and duration numbers
 * follow from the tone layout.
 */
package com.evdalio.hgzero.stt;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.evdalio.hgzero.stubs.speech.SpeechEngineServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.socket.BinaryMessage;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

/**
 * The stt jobs through the real controllers and services, PostgreSQL and the speech engine
 * stand-in (stubs/speech) on a loopback port. Voices are sine tones made here: 120 Hz and 260 Hz.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class SttJobsTest {

    /**
     * Started in a static initializer, before the Spring context is built, because the property
     * source below needs its port. Port 0 lets the OS choose a free port.
     */
    static final SpeechEngineServer ENGINE = startEngine();

    /**
     * Points the service's engine client at the local server for this context.
     */
    @DynamicPropertySource
    static void engine(DynamicPropertyRegistry registry) {
        registry.add("stt.engine.base-url", () -> "http://127.0.0.1:" + ENGINE.port());
    }

    static SpeechEngineServer startEngine() {
        try {
            SpeechEngineServer engine = new SpeechEngineServer(0);
            engine.start();
            return engine;
        } catch (IOException e) {
            // A start failure aborts class initialization, so no test runs.
            throw new IllegalStateException(e);
        }
    }

    @AfterAll
    static void stopEngine() {
        // Stopped once, after all tests in the class.
        ENGINE.stop();
    }

    @Autowired MockMvc mvc;
    @Autowired ObjectMapper objectMapper;
    /**
     * The embedded server's actual port, needed wherever a real HTTP or WebSocket client must
     * reach the service.
     */
    @LocalServerPort int port;

    /**
     * Eight-character random prefix. JUnit creates a new instance for each test, so every test
     * uses fresh meeting and session ids and does not collide with rows left by other tests or
     * earlier runs.
     */
    final String run = UUID.randomUUID().toString().substring(0, 8);

    /** 16 kHz 16-bit mono WAV: tones of the given pitch (Hz, 0 = silence), each 0.6 s. */
    static byte[] wav(double... pitches) {
        // The header built below declares 16,000 samples per second, one channel and 16 bits, so
        // one second of audio is 32,000 bytes.
        int rate = 16000;
        // Each pitch covers 9,600 samples (0.6 × 16,000). For example, wav(120, 120, 0) gives
        // 28,800 samples, 57,600 data bytes and a 57,644-byte file that lasts 1.8 s.
        int samples = (int) (0.6 * rate) * pitches.length;
        // 44 bytes of RIFF header plus two bytes per sample, written little-endian as WAV
        // requires.
        ByteBuffer data = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size (36 + data) leaves out the first 8 bytes. The fmt fields are PCM format 1,
        // 1 channel, the rate, byte rate 2 × rate, block align 2 and 16 bits.
        data.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            // i / 9,600 picks the tone that sample i belongs to; sample 10,000 falls in the second
            // tone.
            double pitch = pitches[i / (int) (0.6 * rate)];
            // Amplitude 8,000 within the 16-bit range; pitch 0 writes zeros for a silent stretch.
            data.putShort((short) (pitch == 0 ? 0 : 8000 * Math.sin(2 * Math.PI * pitch * i / rate)));
        }
        return data.array();
    }

    JsonNode data(ResultActions result) throws Exception {
        // Unwraps the data field of the response envelope.
        return objectMapper.readTree(result.andReturn().getResponse().getContentAsString()).get("data");
    }

    ResultActions postJson(String uri, Object body) throws Exception {
        return mvc.perform(post(uri).contentType(MediaType.APPLICATION_JSON).content(objectMapper.writeValueAsString(body)));
    }

    /**
     * Prepares and starts a recording, asserts that the start succeeded, and returns the
     * recording's id.
     */
    String startedRecording() throws Exception {
        String id = data(postJson("/api/v1/stt/recordings/prepare", Map.of("meetingId", "M-" + run, "sessionId", "S-" + run)))
                .get("recordingId").asText();
        postJson("/api/v1/stt/recordings/" + id + "/start", Map.of("startedBy", "kim")).andExpect(status().isOk());
        return id;
    }

    JsonNode stream(String recordingId, byte[] audio) throws Exception {
        // Sends one chunk stamped with the current time in milliseconds and no chunk index, and
        // returns the stored segment.
        return data(postJson("/api/v1/stt/transcription/stream", Map.of("recordingId", recordingId,
                "audioData", Base64.getEncoder().encodeToString(audio), "timestamp", System.currentTimeMillis()))
                .andExpect(status().isOk()));
    }

    @Test
    void aRecordingIsPreparedStartedAndStoppedOnce() throws Exception {
        String id = startedRecording();
        // A second prepare for the same meeting is rejected with 409, even with a new session.
        postJson("/api/v1/stt/recordings/prepare", Map.of("meetingId", "M-" + run, "sessionId", "S2-" + run))
                .andExpect(status().isConflict());
        postJson("/api/v1/stt/recordings/" + id + "/stop", Map.of("stoppedBy", "kim"))
                .andExpect(jsonPath("$.data.status").value("STOPPED"));
        // A stopped recording cannot be restarted.
        postJson("/api/v1/stt/recordings/" + id + "/start", Map.of("startedBy", "kim")).andExpect(status().isBadRequest());
        // No language was sent at prepare, so ko-KR is the default the recording received.
        mvc.perform(get("/api/v1/stt/recordings/" + id)).andExpect(jsonPath("$.data.status").value("STOPPED"))
                .andExpect(jsonPath("$.data.language").value("ko-KR"));
        // An id that was never prepared returns 404 with the service's error message.
        mvc.perform(get("/api/v1/stt/recordings/REC-" + run)).andExpect(status().isNotFound())
                .andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.message").value("녹음을 찾을 수 없습니다"));
    }

    @Test
    void streamedChunksBecomeSegmentsOfTheTranscriptionFilteredBySpeaker() throws Exception {
        String id = startedRecording();
        JsonNode first = stream(id, wav(120, 120, 0));
        // The chunk is three 0.6 s tones, 1.8 s in all. Its text is expected to mark speech from
        // 0.0 to 1.2 s, the two 120 Hz tones that come before the silent one.
        assertThat(first.get("duration").asDouble()).isEqualTo(1.8);
        assertThat(first.get("text").asText()).contains("0.0-1.2");
        String low = stream(id, wav(120)).get("speakerId").asText();
        String high = stream(id, wav(260, 260)).get("speakerId").asText();
        // Both 120 Hz chunks map to one speaker, and the 260 Hz chunk maps to another.
        assertThat(low).isEqualTo(first.get("speakerId").asText()).isNotEqualTo(high);
        // No transcription exists while the recording is still running.
        mvc.perform(get("/api/v1/stt/transcription/" + id)).andExpect(status().isNotFound());

        postJson("/api/v1/stt/recordings/" + id + "/stop", Map.of("stoppedBy", "kim"));
        // Stopping builds the transcription from the three streamed segments and two speakers.
        // Without includeSegments, no segments are returned.
        mvc.perform(get("/api/v1/stt/transcription/" + id)).andExpect(jsonPath("$.data.segmentCount").value(3))
                .andExpect(jsonPath("$.data.speakerCount").value(2)).andExpect(jsonPath("$.data.segments").doesNotExist());
        // Filtering by the low speaker returns the two 120 Hz segments.
        mvc.perform(get("/api/v1/stt/transcription/" + id).param("includeSegments", "true").param("speakerId", low))
                .andExpect(jsonPath("$.data.segments.length()").value(2));
        mvc.perform(get("/api/v1/stt/speakers/recordings/" + id)).andExpect(jsonPath("$.data.speakerCount").value(2));
    }

    @Test
    void identifyMapsOneVoiceToOneSpeakerAndASpeakerIsRenamed() throws Exception {
        String id = startedRecording();
        Map<String, String> voice = Map.of("recordingId", id, "audioFrame", Base64.getEncoder().encodeToString(wav(150, 150)));
        // The same 150 Hz voice sent twice resolves to the same speaker and is flagged as not new
        // the second time; a 330 Hz voice gets a different id.
        JsonNode first = data(postJson("/api/v1/stt/speakers/identify", voice));
        JsonNode again = data(postJson("/api/v1/stt/speakers/identify", voice));
        JsonNode other = data(postJson("/api/v1/stt/speakers/identify",
                Map.of("recordingId", id, "audioFrame", Base64.getEncoder().encodeToString(wav(330)))));
        assertThat(again.get("speakerId")).isEqualTo(first.get("speakerId"));
        assertThat(again.get("isNewSpeaker").asBoolean()).isFalse();
        assertThat(other.get("speakerId")).isNotEqualTo(first.get("speakerId"));

        String speaker = "/api/v1/stt/speakers/" + first.get("speakerId").asText();
        mvc.perform(put(speaker).contentType(MediaType.APPLICATION_JSON).content("{\"speakerName\":\"김민수\"}"))
                .andExpect(jsonPath("$.data.speakerName").value("김민수"));
        // An update that names only userId keeps the earlier speakerName, so fields left out of
        // the request are not cleared.
        mvc.perform(put(speaker).contentType(MediaType.APPLICATION_JSON).content("{\"userId\":\"kim\"}"))
                .andExpect(jsonPath("$.data.speakerName").value("김민수")).andExpect(jsonPath("$.data.userId").value("kim"));
        mvc.perform(get("/api/v1/stt/speakers/SPK-" + run)).andExpect(status().isNotFound());
    }

    @Test
    void silenceIsNoSpeakerAndASpeakerTotalsItsStoredSegments() throws Exception {
        String id = startedRecording();
        // The 200 Hz speaker is registered by identify before any segment is streamed.
        String speaker = data(postJson("/api/v1/stt/speakers/identify",
                Map.of("recordingId", id, "audioFrame", Base64.getEncoder().encodeToString(wav(200))))).get("speakerId").asText();
        stream(id, wav(200, 200));
        // A silent chunk gets no speaker id, so the counts below stay at one.
        assertThat(stream(id, wav(0)).get("speakerId").isNull()).isTrue();
        mvc.perform(get("/api/v1/stt/speakers/recordings/" + id)).andExpect(jsonPath("$.data.speakerCount").value(1));
        mvc.perform(get("/api/v1/stt/recordings/" + id)).andExpect(jsonPath("$.data.speakerCount").value(1));
        // identify adds no segment: the speaker's totals come from the single streamed 1.2 s
        // segment, which is reported as a total duration of 1.
        mvc.perform(get("/api/v1/stt/speakers/" + speaker)).andExpect(jsonPath("$.data.totalSegments").value(1))
                .andExpect(jsonPath("$.data.totalDuration").value(1));
    }

    @Test
    void aBatchFileIsTranscribedThroughTheEngineCallback() throws Exception {
        // The recording is only prepared, not started, because the batch path does not need a
        // running recording.
        String id = data(postJson("/api/v1/stt/recordings/prepare", Map.of("meetingId", "MB-" + run, "sessionId", "SB-" + run)))
                .get("recordingId").asText();
        // The engine posts its result over HTTP to this URL, so the URL must use the real server
        // port; MockMvc has no socket the engine could call.
        String callback = "http://127.0.0.1:" + port + "/api/v1/stt/transcription/batch/callback";
        MockMultipartFile request = new MockMultipartFile("request", "", "application/json",
                objectMapper.writeValueAsBytes(Map.of("recordingId", id, "callbackUrl", callback)));
        mvc.perform(multipart("/api/v1/stt/transcription/batch").file(request)
                        .file(new MockMultipartFile("audioFile", "meeting.wav", "audio/wav", wav(120, 120, 0, 0, 260))))
                .andExpect(jsonPath("$.data.status").value("PROCESSING"));

        // Polls up to 50 times at 100 ms intervals, about 5 s, until the callback has stored a
        // transcription and the GET stops returning 404.
        for (int i = 0; i < 50 && mvc.perform(get("/api/v1/stt/transcription/" + id)).andReturn().getResponse().getStatus() != 200; i++) {
            Thread.sleep(100);
        }
        mvc.perform(get("/api/v1/stt/transcription/" + id).param("includeSegments", "true"))
                .andExpect(jsonPath("$.data.segmentCount").value(2)).andExpect(jsonPath("$.data.speakerCount").value(2));
        // The callback sets the recording to COMPLETED.
        mvc.perform(get("/api/v1/stt/recordings/" + id)).andExpect(jsonPath("$.data.status").value("COMPLETED"));
    }

    @Test
    void audioFramesOnTheWebSocketComeBackAsSegments() throws Exception {
        String id = startedRecording();
        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        // Replies are queued from the client's socket thread so that the test thread can wait for
        // them with a timeout.
        WebSocketSession session = new StandardWebSocketClient().execute(new TextWebSocketHandler() {
            @Override
            protected void handleTextMessage(WebSocketSession s, TextMessage message) {
                replies.add(message.getPayload());
            }
        }, "ws://localhost:" + port + "/ws/stt/S-" + run).get(5, TimeUnit.SECONDS);
        session.sendMessage(new BinaryMessage(wav(120, 120)));
        // poll waits up to 10 s for the first reply.
        JsonNode segment = objectMapper.readTree(replies.poll(10, TimeUnit.SECONDS));
        assertThat(segment.get("recordingId").asText()).isEqualTo(id);
        // Two 0.6 s tones give 1.2 s.
        assertThat(segment.get("duration").asDouble()).isEqualTo(1.2);
        session.close();
    }
}
