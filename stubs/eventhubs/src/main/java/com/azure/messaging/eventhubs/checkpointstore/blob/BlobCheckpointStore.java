package com.azure.messaging.eventhubs.checkpointstore.blob;

import com.azure.messaging.eventhubs.CheckpointStore;
import com.azure.messaging.eventhubs.models.PartitionContext;
import com.azure.storage.blob.BlobContainerAsyncClient;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the Azure SDK's BlobCheckpointStore: keeps each consumer group's checkpoint in a
 * file beside the hub's folder: {@code <namespace>/<hub>/checkpoints/<consumerGroup>}, where the
 * stand-in's namespace is the hub's base folder. The blob container client it is handed stays unused.
 */
public class BlobCheckpointStore implements CheckpointStore {

    public BlobCheckpointStore(BlobContainerAsyncClient blobContainerAsyncClient) {
    }

    @Override
    public Long readCheckpoint(PartitionContext partitionContext) {
        Path file = file(partitionContext);
        try {
            return file != null && Files.exists(file) ? Long.valueOf(Files.readString(file).trim()) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void updateCheckpoint(PartitionContext partitionContext, long sequenceNumber) {
        Path file = file(partitionContext);
        try {
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, Long.toString(sequenceNumber));
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path file(PartitionContext context) {
        return Path.of(context.getFullyQualifiedNamespace(), context.getEventHubName(), "checkpoints",
                context.getConsumerGroup().replaceAll("[^A-Za-z0-9._-]", "_"));
    }
}
