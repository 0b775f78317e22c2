/*
 * Checks JWTs signed with the HMAC key built from jwt.secret and reads identity claims from them.
 * Every public method goes through parseClaims, which verifies the signature and expiry on each
 * call. validateToken and isTokenExpired turn parse failures into booleans, while the getters and
 * getAuthentication let them propagate, so callers should validate first.
 */
package com.evdalio.hgzero.user.config.jwt;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.SecretKey;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.stereotype.Component;

/**
 * JWT 토큰 검증 및 정보 추출 (UserServiceImpl 이 서명한 것과 같은 키)
 */
@Component
public class JwtTokenProvider {

    private final SecretKey key;

    public JwtTokenProvider(@Value("${jwt.secret}") String jwtSecret) {
        // Keys.hmacShaKeyFor rejects keys shorter than 256 bits, so a jwt.secret under 32 UTF-8
        // bytes makes bean creation fail at startup.
        this.key = Keys.hmacShaKeyFor(jwtSecret.getBytes(StandardCharsets.UTF_8));
    }

    public boolean validateToken(String token) {
        try {
            parseClaims(token);
            return true;
        } catch (JwtException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Returns true only when parsing throws ExpiredJwtException; a malformed or wrongly signed
     * token gives false here, and validateToken also gives false for an expired token because
     * ExpiredJwtException is a JwtException.
     */
    public boolean isTokenExpired(String token) {
        try {
            parseClaims(token);
            return false;
        } catch (ExpiredJwtException e) {
            return true;
        } catch (JwtException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Throws the parser's exception on an invalid or expired token instead of returning null.
     */
    public String getUserId(String token) {
        return parseClaims(token).getSubject();
    }

    public String getUsername(String token) {
        return parseClaims(token).get("username", String.class);
    }

    public String getAuthority(String token) {
        return parseClaims(token).get("authority", String.class);
    }

    public Authentication getAuthentication(String token) {
        Claims claims = parseClaims(token);
        String authority = claims.get("authority", String.class);
        UserPrincipal principal = new UserPrincipal(claims.getSubject(), claims.get("username", String.class), authority);
        // The "ROLE_" prefix makes role-based checks match the raw authority claim; the
        // credentials are null because the token itself stands as proof.
        return new UsernamePasswordAuthenticationToken(principal, null,
                List.of(new SimpleGrantedAuthority("ROLE_" + authority)));
    }

    private Claims parseClaims(String token) {
        return Jwts.parser().verifyWith(key).build().parseSignedClaims(token).getPayload();
    }
}
