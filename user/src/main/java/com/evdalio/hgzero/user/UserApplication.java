/*
 * Boots the user service's Spring application, scanning components in both the user and the common
 * packages so that shared beans are loaded too.
 */
package com.evdalio.hgzero.user;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * User 서비스 애플리케이션 (인증: LDAP, JWT)
 */
@SpringBootApplication(scanBasePackages = {"com.evdalio.hgzero.user", "com.evdalio.hgzero.common"})
public class UserApplication {

    public static void main(String[] args) {
        SpringApplication.run(UserApplication.class, args);
    }
}
