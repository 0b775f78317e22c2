package com.evdalio.hgzero.stt;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * STT 서버 애플리케이션 메인 클래스
 */
@SpringBootApplication(scanBasePackages = {
        "com.evdalio.hgzero.stt",  // STT 모듈
        "com.evdalio.hgzero.common"  // 공통 모듈
})
public class SttApplication {

    public static void main(String[] args) {
        SpringApplication.run(SttApplication.class, args);
    }
}
