/*
 * Starts the meeting service as a Spring Boot application, scans components in both the meeting
 * and shared common packages, limits JPA repositories and entities to the listed packages, and
 * turns on asynchronous method execution.
 */
package com.evdalio.hgzero.meeting;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 *회의 관리 MSA 서비스 메인 애플리케이션
 */
@SpringBootApplication
@ComponentScan(basePackages = {
    "com.evdalio.hgzero.meeting",
    "com.evdalio.hgzero.common"
})
@EnableJpaRepositories(basePackages = {
    "com.evdalio.hgzero.meeting.infra.gateway.repository"
})
@EntityScan(basePackages = {
    "com.evdalio.hgzero.meeting.infra.gateway.entity",
    "com.evdalio.hgzero.common.entity"
})
@EnableAsync
public class MeetingApplication {
    
    public static void main(String[] args) {
        // Repositories or entities outside the listed packages are not registered, because these
        // explicit lists replace the default scan rooted here.
        SpringApplication.run(MeetingApplication.class, args);
    }
}
