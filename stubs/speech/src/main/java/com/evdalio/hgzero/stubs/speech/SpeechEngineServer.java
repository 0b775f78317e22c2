/*
 * Serves speech-recognition-style JSON from a loopback HTTP server and computes its answers from
 * the posted audio. /transcribe and /identify parse the body through Audio.parse and reply at
 * once. /batch parses the body and answers 202, then on a new thread transcribes each voiced
 * stretch as a segment and POSTs the collected result to the callbackUrl query parameter.
 * Audio.parse reads a WAV data chunk of 16-bit PCM or 32-bit integer or float samples, keeping
 * only the first channel; any other body is taken as 16-bit little-endian mono at 16 kHz. Voiced
 * stretches are 20 ms frames with RMS above 500, with gaps under 0.3 s joined. Speaker profiles
 * sit in one list shared by all requests and are matched, inside a synchronized method, by median
 * autocorrelation pitch within 12% relative distance; a miss adds a new profile.
 */
package com.evdalio.hgzero.stubs.speech;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for a speech-to-text engine (no engine can be had here). A loopback HTTP server whose
 * answers are computed from the audio it is sent (WAV, or raw 16-bit mono PCM at 16 kHz):
 * <ul>
 *   <li>POST /transcribe: duration from the samples, confidence from the share of voiced frames and
 *   their loudness, a text describing the voiced stretches found, and the speaker profile;</li>
 *   <li>POST /identify: the speaker profile: a voice fingerprint (median pitch by autocorrelation)
 *   matched against the profiles this server has seen, so the same voice maps to the same profile
 *   and a different one gets a new profile;</li>
 *   <li>POST /batch?jobId=&amp;callbackUrl=: answers 202 at once, then transcribes each voiced
 *   stretch of the audio as a segment and POSTs {jobId, status, segments} to the callback URL.</li>
 * </ul>
 * Answers are small JSON objects. Start: {@code java -jar speech-standin-1.0.0.jar [port]} (default 8093).
 */
public final class SpeechEngineServer {

    private static final int DEFAULT_RATE = 16000;
    private static final double PITCH_TOLERANCE = 0.12;

    private final HttpServer server;
    private final List<double[]> profiles = new ArrayList<>();
    /** Profile ids carry this run's id, so a restarted server never hands out an earlier run's ids. */
    private final String runId = Long.toHexString(System.nanoTime() & 0xFFFFF);

    public SpeechEngineServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/transcribe", exchange -> answer(exchange, true));
        server.createContext("/identify", exchange -> answer(exchange, false));
        server.createContext("/batch", this::batch);
    }

    public static void main(String[] args) throws IOException {
        SpeechEngineServer engine = new SpeechEngineServer(args.length > 0 ? Integer.parseInt(args[0]) : 8093);
        engine.start();
        System.out.println("speech engine stand-in on http://127.0.0.1:" + engine.port());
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

    private void answer(HttpExchange exchange, boolean transcribe) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Audio audio = Audio.parse(exchange.getRequestBody().readAllBytes());
            String json = transcribe ? transcribe(audio) : identify(audio);
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (RuntimeException e) {
            byte[] body = ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, body.length);
            exchange.getResponseBody().write(body);
        }
    }

    private void batch(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Audio audio = Audio.parse(exchange.getRequestBody().readAllBytes());
            String jobId = query.getOrDefault("jobId", "");
            exchange.sendResponseHeaders(202, -1);
            new Thread(() -> callback(jobId, audio, query.get("callbackUrl"))).start();
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        }
    }

    private void callback(String jobId, Audio audio, String callbackUrl) {
        List<String> segments = new ArrayList<>();
        for (double[] stretch : audio.voicedStretches()) {
            Audio part = audio.slice(stretch[0], stretch[1]);
            String profile = identifyFields(part);
            String profileId = profile.startsWith("\"profileId\":null") ? null
                    : profile.substring(profile.indexOf(":\"") + 2, profile.indexOf("\","));
            segments.add(String.format(Locale.ROOT, "{\"transcriptId\":\"%s-%d\",\"text\":\"%s\",\"speakerId\":%s,"
                    + "\"speakerName\":%s,\"timestamp\":%d,\"duration\":%.3f,\"confidence\":%.3f}",
                    jobId, segments.size() + 1, String.format(Locale.ROOT, "[발화 %.1f-%.1f초]", stretch[0], stretch[1]),
                    profileId == null ? null : "\"SPK-" + profileId + "\"",
                    profileId == null ? null : "\"화자 " + profileId + "\"", Math.round(stretch[0] * 1000), stretch[1] - stretch[0], confidence(part)));
        }
        String body = "{\"jobId\":\"" + jobId + "\",\"status\":\"COMPLETED\",\"segments\":[" + String.join(",", segments) + "]}";
        try {
            HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(callbackUrl))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.discarding());
        } catch (IOException | InterruptedException | RuntimeException e) {
            System.err.println("batch callback failed: " + callbackUrl + ": " + e);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static double confidence(Audio audio) {
        List<double[]> stretches = audio.voicedStretches();
        double voiced = stretches.stream().mapToDouble(s -> s[1] - s[0]).sum();
        double share = audio.duration() > 0 ? voiced / audio.duration() : 0;
        double loudness = Math.min(1.0, audio.rms() / 3000.0);
        return stretches.isEmpty() ? 0.3 : Math.min(0.99, 0.55 + 0.3 * share + 0.15 * loudness);
    }

    private String transcribe(Audio audio) {
        List<double[]> stretches = audio.voicedStretches();
        double confidence = confidence(audio);
        StringBuilder text = new StringBuilder();
        for (double[] s : stretches) {
            text.append(text.length() == 0 ? "" : " ").append(String.format(Locale.ROOT, "[발화 %.1f-%.1f초]", s[0], s[1]));
        }
        if (text.length() == 0) {
            text.append(String.format(Locale.ROOT, "[무음 %.1f초]", audio.duration()));
        }
        return String.format(Locale.ROOT, "{\"text\":\"%s\",\"confidence\":%.3f,\"duration\":%.3f,%s}",
                text, confidence, audio.duration(), identifyFields(audio));
    }

    private String identify(Audio audio) {
        return "{" + identifyFields(audio) + "}";
    }

    private synchronized String identifyFields(Audio audio) {
        double pitch = audio.medianPitch();
        if (pitch <= 0) {
            return "\"profileId\":null,\"pitch\":0,\"profileConfidence\":0.0";
        }
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < profiles.size(); i++) {
            double distance = Math.abs(profiles.get(i)[0] - pitch) / profiles.get(i)[0];
            if (distance < bestDistance) {
                best = i;
                bestDistance = distance;
            }
        }
        if (best < 0 || bestDistance > PITCH_TOLERANCE) {
            profiles.add(new double[] {pitch});
            best = profiles.size() - 1;
            bestDistance = 0;
        }
        double confidence = Math.max(0.5, 1.0 - bestDistance / PITCH_TOLERANCE * 0.5);
        return String.format(Locale.ROOT, "\"profileId\":\"VP-%s-%03d\",\"pitch\":%.1f,\"profileConfidence\":%.3f",
                runId, best + 1, pitch, confidence);
    }

    /** Mono samples and their rate. */
    record Audio(short[] samples, int rate) {

        static Audio parse(byte[] data) {
            if (data.length >= 44 && new String(data, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
                return parseWav(data);
            }
            return new Audio(pcm16(data, 0, data.length, 1), DEFAULT_RATE);
        }

        private static Audio parseWav(byte[] data) {
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            int channels = 1;
            int rate = DEFAULT_RATE;
            int bits = 16;
            int format = 1;
            int position = 12;
            while (position + 8 <= data.length) {
                String id = new String(data, position, 4, StandardCharsets.US_ASCII);
                int size = buffer.getInt(position + 4);
                if (id.equals("fmt ")) {
                    format = buffer.getShort(position + 8) & 0xFFFF;
                    if (format == 0xFFFE && size >= 26) {
                        format = buffer.getShort(position + 32) & 0xFFFF;
                    }
                    channels = buffer.getShort(position + 10);
                    rate = buffer.getInt(position + 12);
                    bits = buffer.getShort(position + 22);
                } else if (id.equals("data")) {
                    int end = Math.min(data.length, position + 8 + Math.max(size, 0));
                    if (bits == 16) {
                        return new Audio(pcm16(data, position + 8, end, channels), rate);
                    }
                    if (bits == 32) {
                        return new Audio(sample32(data, position + 8, end, channels, format == 3), rate);
                    }
                    throw new IllegalArgumentException("only 16-bit and 32-bit PCM is read");
                }
                position += 8 + size + (size & 1);
            }
            throw new IllegalArgumentException("no data chunk");
        }

        private static short[] pcm16(byte[] data, int from, int to, int channels) {
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            int frames = (to - from) / (2 * channels);
            short[] samples = new short[frames];
            for (int i = 0; i < frames; i++) {
                samples[i] = buffer.getShort(from + i * 2 * channels);
            }
            return samples;
        }

        Audio slice(double from, double to) {
            int start = (int) Math.max(0, from * rate);
            int end = (int) Math.min(samples.length, to * rate);
            return new Audio(Arrays.copyOfRange(samples, start, Math.max(start, end)), rate);
        }

        private static short[] sample32(byte[] data, int from, int to, int channels, boolean floating) {
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            int frames = (to - from) / (4 * channels);
            short[] samples = new short[frames];
            for (int i = 0; i < frames; i++) {
                int offset = from + i * 4 * channels;
                samples[i] = floating ? (short) Math.max(-32768, Math.min(32767, buffer.getFloat(offset) * 32767))
                        : (short) (buffer.getInt(offset) >> 16);
            }
            return samples;
        }

        double duration() {
            return (double) samples.length / rate;
        }

        double rms() {
            return rms(0, samples.length);
        }

        private double rms(int from, int to) {
            double sum = 0;
            for (int i = from; i < to; i++) {
                sum += (double) samples[i] * samples[i];
            }
            return to > from ? Math.sqrt(sum / (to - from)) : 0;
        }

        /** Stretches (start, end in seconds) of 20 ms frames louder than the threshold, gaps under 0.3 s joined. */
        List<double[]> voicedStretches() {
            int frame = Math.max(1, rate / 50);
            List<double[]> stretches = new ArrayList<>();
            double[] current = null;
            for (int start = 0; start + frame <= samples.length; start += frame) {
                double t = (double) start / rate;
                if (rms(start, start + frame) > 500) {
                    if (current != null && t - current[1] < 0.3) {
                        current[1] = t + (double) frame / rate;
                    } else {
                        current = new double[] {t, t + (double) frame / rate};
                        stretches.add(current);
                    }
                }
            }
            return stretches;
        }

        /** Median pitch (Hz) of the voiced 40 ms frames, by autocorrelation over 70-400 Hz; 0 when none. */
        double medianPitch() {
            int frame = Math.max(1, rate / 25);
            int minLag = rate / 400;
            int maxLag = rate / 70;
            List<Double> pitches = new ArrayList<>();
            for (int start = 0; start + frame + maxLag <= samples.length; start += frame) {
                if (rms(start, start + frame) <= 500) {
                    continue;
                }
                double[] correlation = new double[maxLag + 1];
                double best = 0;
                for (int lag = minLag; lag <= maxLag; lag++) {
                    double sum = 0;
                    double energy = 0;
                    for (int i = start; i < start + frame; i++) {
                        sum += (double) samples[i] * samples[i + lag];
                        energy += (double) samples[i + lag] * samples[i + lag];
                    }
                    correlation[lag] = energy > 0 ? sum / Math.sqrt(energy) : 0;
                    best = Math.max(best, correlation[lag]);
                }
                // the first lag close to the best is the period; its multiples score as high
                int bestLag = 0;
                for (int lag = minLag; lag <= maxLag && bestLag == 0; lag++) {
                    if (best > 0 && correlation[lag] >= 0.9 * best
                            && (lag == maxLag || correlation[lag] >= correlation[lag + 1])) {
                        bestLag = lag;
                    }
                }
                if (bestLag > 0) {
                    pitches.add((double) rate / bestLag);
                }
            }
            if (pitches.isEmpty()) {
                return 0;
            }
            double[] sorted = pitches.stream().mapToDouble(Double::doubleValue).toArray();
            Arrays.sort(sorted);
            return sorted[sorted.length / 2];
        }
    }
}
