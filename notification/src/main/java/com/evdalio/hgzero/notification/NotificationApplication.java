package com.evdalio.hgzero.notification;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Notification Service Application
 *
 * 알림 발송 서비스를 위한 메인 애플리케이션 클래스
 */
@SpringBootApplication(scanBasePackages = {"com.evdalio.hgzero.notification", "com.evdalio.hgzero.common"})
public class NotificationApplication {

    public static void main(String[] args) {
        SpringApplication.run(NotificationApplication.class, args);
    }
}
