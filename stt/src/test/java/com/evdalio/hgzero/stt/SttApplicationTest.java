package com.evdalio.hgzero.stt;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

/**
 * STT 애플리케이션 테스트
 *
 * @description 애플리케이션 컨텍스트 로딩 테스트
 */
@SpringBootTest
@ActiveProfiles("test")
@DisplayName("STT 애플리케이션 테스트")
class SttApplicationTest {

    @Test
    @DisplayName("애플리케이션 컨텍스트 로딩 성공")
    void contextLoads() {
        // 애플리케이션 컨텍스트가 정상적으로 로딩되는지 확인
    }
}
