/*
 * Registers one Spring bean: an asynchronous client for a single Blob container, built from the
 * configured connection string and container name. EventHubConfig injects it as the backing
 * container for the Event Hub checkpoint store.
 */
package com.evdalio.hgzero.notification.config;

import com.azure.storage.blob.BlobContainerAsyncClient;
import com.azure.storage.blob.BlobContainerClientBuilder;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Blob Storage 설정
 * BlobContainerAsyncClient 빈 등록
 * EventHub Consumer의 체크포인트 저장용
 */
@Slf4j
@Configuration
public class BlobStorageConfig {

    /**
     * Both values come from required properties with no default, so the application fails to start
     * if either property is missing.
     */
    @Value("${azure.storage.connection-string}")
    private String storageConnectionString;

    @Value("${azure.storage.container-name}")
    private String containerName;

    /**
     * BlobContainerAsyncClient 빈 생성
     * EventHub Processor의 체크포인트 저장소로 사용
     *
     * @return BlobContainerAsyncClient
     */
    @Bean
    public BlobContainerAsyncClient blobContainerAsyncClient() {
        log.info("BlobContainerAsyncClient 생성 중 - Container: {}", containerName);

        // An async client is built because the BlobCheckpointStore constructor used in
        // EventHubConfig takes this async type.
        BlobContainerAsyncClient client = new BlobContainerClientBuilder()
                .connectionString(storageConnectionString)
                .containerName(containerName)
                .buildAsyncClient();

        log.info("BlobContainerAsyncClient 생성 완료");
        return client;
    }
}
