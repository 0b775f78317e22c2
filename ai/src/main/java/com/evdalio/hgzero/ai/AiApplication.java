package com.evdalio.hgzero.ai;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * AI 서비스 애플리케이션 (데이터베이스 없음: 회의록 색인은 메모리에 보관)
 */
@SpringBootApplication
public class AiApplication {

    public static void main(String[] args) {
        SpringApplication.run(AiApplication.class, args);
    }
}
