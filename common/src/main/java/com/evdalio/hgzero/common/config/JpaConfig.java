package com.evdalio.hgzero.common.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;

/**
 * JPA 설정
 *
 * JPA Auditing 기능을 활성화
 */
@Configuration
@EnableJpaAuditing
public class JpaConfig {
}
