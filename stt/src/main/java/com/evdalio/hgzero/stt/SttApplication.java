package com.evdalio.hgzero.stt;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * STT 서버 애플리케이션 메인 클래스
 */
@SpringBootApplication(scanBasePackages = {
        "com.evdalio.hgzero.stt",  // STT 모듈
        "com.evdalio.hgzero.common"  // 공통 모듈
})
@EntityScan(basePackages = {
        "com.evdalio.hgzero.stt.repository.entity",  // STT 엔티티
        "com.evdalio.hgzero.common.entity"  // 공통 엔티티
})
@EnableJpaRepositories(basePackages = {
        "com.evdalio.hgzero.stt.repository.jpa",  // STT JPA 레포지토리
        "com.evdalio.hgzero.common.repository"  // 공통 JPA 레포지토리
})
public class SttApplication {

    public static void main(String[] args) {
        SpringApplication.run(SttApplication.class, args);
    }
}
