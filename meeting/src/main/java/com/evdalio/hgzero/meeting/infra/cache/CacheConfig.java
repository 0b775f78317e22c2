package com.evdalio.hgzero.meeting.infra.cache;

import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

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
    public ObjectMapper objectMapper(Jackson2ObjectMapperBuilder builder) {
        // Spring Boot 설정 기반 (ISO 날짜, 알 수 없는 필드 무시): HTTP 응답과 캐시 읽기 모두 사용
        ObjectMapper mapper = builder.build();
        // Registers every Jackson module found on the classpath, such as the java.time module when
        // it is present, so date-time fields serialize.
        mapper.findAndRegisterModules(); // classpath의 Jackson 모듈 자동 등록
        log.info("ObjectMapper 설정 완료");
        return mapper;
    }
}
