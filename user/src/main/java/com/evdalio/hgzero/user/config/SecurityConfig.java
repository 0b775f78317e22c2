package com.evdalio.hgzero.user.config;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.firewall.HttpFirewall;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.CorsConfigurationSource;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;

import java.util.List;

import com.evdalio.hgzero.user.config.jwt.JwtAuthenticationFilter;
import com.evdalio.hgzero.user.config.jwt.JwtTokenProvider;

/**
 * Spring Security 설정
 */
@Configuration
@EnableWebSecurity
@RequiredArgsConstructor
public class SecurityConfig {

    private final JwtTokenProvider jwtTokenProvider;

    @Value("${cors.allowed-origins:http://localhost:*}")
    private String allowedOrigins;

    /**
     * Spring Security 필터 체인 설정
     */
    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
        http
                // CSRF 보호 비활성화
                .csrf(AbstractHttpConfigurer::disable)
                
                // CORS 설정
                .cors(cors -> cors.configurationSource(corsConfigurationSource()))
                
                // 폼 로그인 비활성화
                .formLogin(AbstractHttpConfigurer::disable)
                
                // HTTP Basic 인증 비활성화
                .httpBasic(AbstractHttpConfigurer::disable)
                
                // 세션 관리 설정 - Stateless
                .sessionManagement(session -> session
                        .sessionCreationPolicy(SessionCreationPolicy.STATELESS)
                )
                
                // 요청별 권한 설정
                .authorizeHttpRequests(authz -> authz
                        // 인증이 필요 없는 공개 API
                        .requestMatchers("/api/**", "/error").permitAll() // 모든 API 접근 허용
                        .requestMatchers(
                                "/{companyId}/auth/**",  // 회사별 인증 관련 (로그인 등)
                                "/{companyId}/actuator/health", // CompanyId 기반 헬스 체크
                                "/{companyId}/actuator/info", // CompanyId 기반 앱 정보
                                "/{companyId}/swagger-ui/**", // API 문서
                                "/{companyId}/v3/api-docs/**", // API 문서
                                "/{companyId}/swagger-resources/**", // API 문서
                                "/{companyId}/webjars/**", // 웹 리소스
                                "/{companyId}/h2-console/**", // 개발용 콘솔
                                "/{companyId}/favicon.ico",
                                "/{companyId}/error"
                        ).permitAll()
                        
                        // 관리자 권한이 필요한 API
                        .requestMatchers("/admin/**").hasRole("ADMIN")
                        
                        // 그 외 모든 요청은 인증 필요
                        .anyRequest().authenticated()
                )
                
                // 보안 헤더 설정
                .headers(headers -> headers
                        .frameOptions(frameOptions -> frameOptions.deny()) // X-Frame-Options: DENY
                        .contentTypeOptions(contentTypeOptions -> {}) // X-Content-Type-Options: nosniff
                        .httpStrictTransportSecurity(hstsConfig -> hstsConfig
                                .maxAgeInSeconds(31536000)
                                .includeSubDomains(true)
                                .preload(true)
                        )// Strict-Transport-Security
                )

                // JWT 인증 필터 (logout 의 사용자 식별)
                .addFilterBefore(new JwtAuthenticationFilter(jwtTokenProvider), UsernamePasswordAuthenticationFilter.class);

        return http.build();
    }

    /**
     * CORS 설정
     */
    @Bean
    public CorsConfigurationSource corsConfigurationSource() {
        CorsConfiguration configuration = new CorsConfiguration();
        configuration.setAllowedOriginPatterns(List.of(allowedOrigins.split(",")));
        configuration.setAllowedMethods(List.of("GET", "POST", "PUT", "PATCH", "DELETE", "OPTIONS"));
        configuration.setAllowedHeaders(List.of("*"));
        UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        source.registerCorsConfiguration("/**", configuration);
        return source;
    }
    
    /**
     * 방화벽 빈 (별도 방화벽 설정 없음)
     */
    @Bean
    public HttpFirewall httpFirewall() {
        return null;
    }
}
