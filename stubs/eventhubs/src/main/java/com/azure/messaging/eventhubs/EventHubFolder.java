package com.azure.messaging.eventhubs;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in (not part of the Azure SDK): the folder of one event hub. Each sent event is one file
 * {@code events/<sequenceNumber>.json} under {@code <base>/<hub>}; checkpoints lie beside it in
 * {@code checkpoints/<consumerGroup>}. The base folder is the connection string's Endpoint (a path
 * or file: URI), so every process given the same connection string shares the hub.
 */
final class EventHubFolder {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final Path hubDir;
    private final String hubName;

    EventHubFolder(String connectionString, String hubName) {
        this.hubName = hubName;
        this.hubDir = baseFolder(connectionString).resolve(hubName);
        try {
            Files.createDirectories(hubDir.resolve("events"));
            Files.createDirectories(hubDir.resolve("checkpoints"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Path baseFolder(String connectionString) {
        String endpoint = connectionString.trim();
        for (String part : connectionString.split(";")) {
            if (part.trim().regionMatches(true, 0, "Endpoint=", 0, 9)) {
                endpoint = part.trim().substring(9);
            }
        }
        endpoint = endpoint.replaceFirst("^(file|sb):/*", "/");
        return Path.of(endpoint);
    }

    String getHubName() {
        return hubName;
    }

    /**
     * Appends one event under the hub's file lock (across processes) and a JVM-wide lock (file
     * locks are held per process); returns its sequence number.
     */
    long append(EventData event, String partitionKey) {
        synchronized (EventHubFolder.class) {
            return appendLocked(event, partitionKey);
        }
    }

    private long appendLocked(EventData event, String partitionKey) {
        try (FileChannel lockChannel = FileChannel.open(hubDir.resolve(".lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
             FileLock ignored = lockChannel.lock()) {
            long sequenceNumber = nextSequenceNumber();
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("sequenceNumber", sequenceNumber);
            record.put("enqueuedTime", Instant.now().toString());
            record.put("partitionKey", partitionKey);
            record.put("properties", event.getProperties());
            record.put("body", event.getBodyAsString());
            Path tmp = hubDir.resolve("events").resolve(sequenceNumber + ".tmp");
            JSON.writeValue(tmp.toFile(), record);
            Files.move(tmp, eventFile(sequenceNumber), StandardCopyOption.ATOMIC_MOVE);
            return sequenceNumber;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The sequence number the next sent event will get (= number of events so far). */
    long nextSequenceNumber() {
        long next = 0;
        while (Files.exists(eventFile(next))) {
            next++;
        }
        return next;
    }

    /** The event with this sequence number, or null while none has been sent. */
    @SuppressWarnings("unchecked")
    EventData read(long sequenceNumber) throws IOException {
        Path file = eventFile(sequenceNumber);
        if (!Files.exists(file)) {
            return null;
        }
        Map<String, Object> record = JSON.readValue(file.toFile(), Map.class);
        EventData event = new EventData((String) record.get("body"));
        event.getProperties().putAll((Map<String, Object>) record.get("properties"));
        event.setSequenceNumber(sequenceNumber);
        return event;
    }

    /** The stand-in's namespace: the base folder that holds the hub's folder. */
    String getNamespace() {
        return hubDir.getParent().toString();
    }

    private Path eventFile(long sequenceNumber) {
        return hubDir.resolve("events").resolve(sequenceNumber + ".json");
    }
}
