package com.evdalio.hgzero.meeting.infra.cache;

import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Cache 설정
 */
@Slf4j
@Configuration
public class CacheConfig {

    /**
     * Jackson ObjectMapper 설정
     */
    @Bean
    public ObjectMapper objectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // Registers every Jackson module found on the classpath, such as the java.time module when
        // it is present, so date-time fields serialize.
        mapper.findAndRegisterModules(); // classpath의 Jackson 모듈 자동 등록
        log.info("ObjectMapper 설정 완료");
        return mapper;
    }
}
