package com.evdalio.hgzero.user.config.jwt;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;


/**
 * JWT 인증 필터
 * - 모든 HTTP 요청에서 JWT 토큰을 추출하고 검증
 * - 유효한 토큰인 경우 Spring Security Context에 인증 정보 설정
 */
@Slf4j
@RequiredArgsConstructor
public class JwtAuthenticationFilter extends OncePerRequestFilter {

    private final JwtTokenProvider jwtTokenProvider;

    protected void doFilterInternal(HttpServletRequest request, 
                                   HttpServletResponse response, 
                                   FilterChain filterChain) throws ServletException, IOException {
        try {
            // Authorization 헤더에서 Bearer 토큰 추출
            String token = null;
            String bearerToken = request.getHeader("Authorization");
            if (StringUtils.hasText(bearerToken) && bearerToken.startsWith("Bearer ")) {
                token = bearerToken.substring(7);
            }
            
            // 토큰이 유효한 경우 인증 정보 설정
            if (StringUtils.hasText(token) && jwtTokenProvider.validateToken(token)) {
                // JWT 토큰에서 인증 정보 가져오기
                Authentication authentication = jwtTokenProvider.getAuthentication(token);
                
                // Spring Security Context에 인증 정보 설정
                SecurityContextHolder.getContext().setAuthentication(authentication);
                
                log.debug("JWT 인증 성공: {}", authentication.getName());
            }
        } catch (Exception e) {
            log.error("JWT 인증 처리 중 오류 발생", e);
            SecurityContextHolder.clearContext();
        }

        // 다음 필터로 요청 전달
        filterChain.doFilter(request, response);
    }

    /**
     * 특정 경로에 대해서는 JWT 필터를 적용하지 않음
     * 공개 API나 정적 리소스는 JWT 검증이 필요하지 않음
     *
     * @param request HTTP 요청
     * @return 필터 적용 여부
     */
    @Override
    protected boolean shouldNotFilter(HttpServletRequest request) {
        // 모든 API 요청에 대해 JWT 필터를 적용하지 않음 (로그아웃은 사용자 식별이 필요하므로 적용)
        String path = request.getRequestURI();
        if (path.equals("/api/v1/auth/logout")) {
            return false;
        }
        return path.startsWith("/api/") || 
               path.startsWith("/actuator/") || 
               path.startsWith("/swagger-ui/") ||
               path.startsWith("/v3/api-docs/") ||
               path.startsWith("/webjars/") ||
               path.startsWith("/h2-console/") ||
               path.equals("/favicon.ico") ||
               path.equals("/error");
    }
}
