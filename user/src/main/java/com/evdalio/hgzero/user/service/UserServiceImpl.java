/*
 * Handles login, token refresh, logout and token checks for users authenticated by LDAP and
 * mirrored in a JPA user table. login checks the local lock, authenticates through
 * LdapAuthenticator, creates or updates the user row, then signs an access and refresh token pair
 * and stores the refresh token in Redis under "refresh_token:" plus the user ID. refresh needs a
 * token that passes jwtTokenProvider and equals that Redis copy; logout deletes the copy, so later
 * refreshes fail.
 */
package com.evdalio.hgzero.user.service;

import com.evdalio.hgzero.common.exception.BusinessException;
import com.evdalio.hgzero.common.exception.ErrorCode;
import com.evdalio.hgzero.user.config.jwt.JwtTokenProvider;
import com.evdalio.hgzero.user.config.ldap.LdapAuthenticator;
import com.evdalio.hgzero.user.config.ldap.LdapUserDetails;
import com.evdalio.hgzero.user.domain.User;
import com.evdalio.hgzero.user.dto.LoginRequest;
import com.evdalio.hgzero.user.dto.LoginResponse;
import com.evdalio.hgzero.user.dto.LogoutRequest;
import com.evdalio.hgzero.user.dto.RefreshTokenRequest;
import com.evdalio.hgzero.user.dto.RefreshTokenResponse;
import com.evdalio.hgzero.user.dto.TokenValidateResponse;
import com.evdalio.hgzero.user.repository.entity.UserEntity;
import com.evdalio.hgzero.user.repository.jpa.UserRepository;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class UserServiceImpl implements UserService {

    private final LdapAuthenticator ldapAuthenticator;
    private final UserRepository userRepository;
    private final JwtTokenProvider jwtTokenProvider;
    private final RedisTemplate<String, String> redisTemplate;

    /**
     * Raw key material for HMAC signing; Keys.hmacShaKeyFor rejects fewer than 32 bytes with
     * WeakKeyException.
     */
    @Value("${jwt.secret}")
    private String jwtSecret;

    /**
     * Seconds; the default 3600 gives one-hour access tokens and is also echoed to the client in
     * login and refresh responses.
     */
    @Value("${jwt.access-token-validity:3600}")
    private Long accessTokenValidity;

    /**
     * Seconds; the default 604800 is seven days and sets both the refresh token's expiry claim and
     * its Redis TTL.
     */
    @Value("${jwt.refresh-token-validity:604800}")
    private Long refreshTokenValidity;

    @Value("${spring.ldap.user-dn-pattern:uid={0},ou=people}")
    private String userDnPattern;

    /**
     * noRollbackFor keeps the failure count, lock or auto-unlock that was saved just before a
     * BusinessException is thrown.
     */
    @Override
    @Transactional(noRollbackFor = BusinessException.class) // 실패 횟수와 잠금은 커밋
    public LoginResponse login(LoginRequest request) {
        log.info("로그인 시도: userId={}", request.getUserId());

        // 계정 잠금 확인
        UserEntity userEntity = userRepository.findById(request.getUserId()).orElse(null);

        // Locks expire lazily here: one taken at 10:00 is lifted on the first attempt after 10:30,
        // while a lock with no lockedAt is not lifted by this path.
        if (userEntity != null && userEntity.getLocked()) {
            // 30분 후 자동 잠금 해제 확인
            if (userEntity.getLockedAt() != null &&
                    LocalDateTime.now().isAfter(userEntity.getLockedAt().plusMinutes(30))) {
                // 자동 잠금 해제
                userEntity.unlock();
                userRepository.save(userEntity);
            } else {
                log.warn("계정 잠금: userId={}", request.getUserId());
                throw new BusinessException(ErrorCode.ACCOUNT_LOCKED);
            }
        }

        LdapUserDetails ldapUser;
        try {
            // LDAP 인증 시도
            ldapUser = ldapAuthenticator.validateCredentials(request.getUserId(), request.getPassword());
            log.info("LDAP 인증 성공: userId={}", request.getUserId());
        } catch (Exception e) {
            // Any exception from LDAP counts as a failed attempt; IDs with no local row have
            // nothing to record.
            log.error("LDAP 인증 실패: userId={}, error={}", request.getUserId(), e.getMessage());

            // 인증 실패 기록
            if (userEntity != null) {
                userEntity.recordLoginFailure();
                userRepository.save(userEntity);
            }

            // The LDAP error is only logged, so the client gets the same failure whatever the
            // cause.
            throw new BusinessException(ErrorCode.AUTHENTICATION_FAILED, "인증에 실패했습니다.");
        }

        // 사용자 정보 조회 또는 생성
        if (userEntity == null) {
            // 신규 사용자 생성
            userEntity = UserEntity.builder()
                    .userId(request.getUserId())
                    .username(ldapUser.getUsername())
                    .email(ldapUser.getEmail())
                    .authority("USER")
                    .locked(false)
                    .failedLoginAttempts(0)
                    .build();
        }

        // 로그인 성공 기록
        userEntity.recordLoginSuccess();
        // A user row is created only after LDAP accepts the credentials, with authority USER; the
        // entity returned by save is the one mapped for the tokens.
        userEntity = userRepository.save(userEntity);

        User user = userEntity.toDomain();

        // JWT 토큰 생성
        String accessToken = generateAccessToken(user);
        // The access token carries username and authority claims while the refresh token carries
        // only the subject; refresh reloads those values from the user row.
        String refreshToken = generateRefreshToken(user);

        // Refresh Token을 Redis에 저장
        saveRefreshToken(user.getUserId(), refreshToken);

        log.info("로그인 성공: userId={}", request.getUserId());

        return LoginResponse.builder()
                .accessToken(accessToken)
                .refreshToken(refreshToken)
                .tokenType("Bearer")
                .accessTokenValidity(accessTokenValidity)
                .refreshTokenValidity(refreshTokenValidity)
                .user(LoginResponse.UserInfo.builder()
                        .userId(user.getUserId())
                        .username(user.getUsername())
                        .email(user.getEmail())
                        .authority(user.getAuthority())
                        .build())
                .build();
    }

    @Override
    @Transactional(readOnly = true)
    public RefreshTokenResponse refresh(RefreshTokenRequest request) {
        log.info("토큰 갱신 시도");

        // Refresh Token 검증
        if (!jwtTokenProvider.validateToken(request.getRefreshToken())) {
            log.warn("유효하지 않은 Refresh Token");
            throw new BusinessException(ErrorCode.INVALID_REFRESH_TOKEN);
        }

        // Redis에서 저장된 Refresh Token 확인
        String userId = jwtTokenProvider.getUserId(request.getRefreshToken());
        String savedRefreshToken = getRefreshToken(userId);

        // null means the user logged out or the Redis entry expired; a mismatch means a later
        // login replaced this token.
        if (savedRefreshToken == null || !savedRefreshToken.equals(request.getRefreshToken())) {
            log.warn("Refresh Token이 일치하지 않음: userId={}", userId);
            throw new BusinessException(ErrorCode.INVALID_REFRESH_TOKEN);
        }

        // 사용자 정보 조회
        UserEntity userEntity = userRepository.findById(userId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "사용자를 찾을 수 없습니다."));

        // Username and authority come from the current row, not the refresh token, so changes to
        // the row reach the new access token.
        User user = userEntity.toDomain();

        // 새 Access Token 생성
        String newAccessToken = generateAccessToken(user);

        log.info("토큰 갱신 성공: userId={}", userId);

        // The refresh token is not rotated; the client keeps the one from login until it expires
        // or a new login replaces it.
        return RefreshTokenResponse.builder()
                .accessToken(newAccessToken)
                .tokenType("Bearer")
                .accessTokenValidity(accessTokenValidity)
                .build();
    }

    @Override
    @Transactional
    public void logout(LogoutRequest request, String userId) {
        // Only the Redis entry is removed, so later refresh calls for this user fail the
        // saved-token check.
        log.info("로그아웃: userId={}", userId);

        // Redis에서 Refresh Token 삭제
        deleteRefreshToken(userId);

        log.info("로그아웃 완료: userId={}", userId);
    }

    @Override
    @Transactional(readOnly = true)
    public TokenValidateResponse validateToken(String token) {
        log.debug("토큰 검증 시작");

        try {
            // expired is asked of the provider separately so callers can tell an expired token
            // from other failures.
            if (!jwtTokenProvider.validateToken(token)) {
                return TokenValidateResponse.builder()
                        .valid(false)
                        .expired(jwtTokenProvider.isTokenExpired(token))
                        .errorMessage("유효하지 않은 토큰입니다.")
                        .build();
            }

            // Username and authority are read from the token claims; only email comes from the
            // database, and it is null when no row exists for the subject.
            String userId = jwtTokenProvider.getUserId(token);
            String username = jwtTokenProvider.getUsername(token);
            String authority = jwtTokenProvider.getAuthority(token);

            // 사용자 정보 조회
            UserEntity userEntity = userRepository.findById(userId).orElse(null);

            return TokenValidateResponse.builder()
                    .valid(true)
                    .userId(userId)
                    .username(username)
                    .email(userEntity != null ? userEntity.getEmail() : null)
                    .authority(authority)
                    .expired(false)
                    .build();

        } catch (Exception e) {
            // Any exception, including one from isTokenExpired in the invalid branch, ends here
            // with expired reported as false.
            log.error("토큰 검증 실패: error={}", e.getMessage());
            return TokenValidateResponse.builder()
                    .valid(false)
                    .expired(false)
                    .errorMessage("토큰 검증 중 오류가 발생했습니다.")
                    .build();
        }
    }

    /**
     * Access Token 생성
     */
    private String generateAccessToken(User user) {
        Date now = new Date();
        // accessTokenValidity is a Long, so the product is long arithmetic: 3600 * 1000 =
        // 3,600,000 ms after now.
        Date expiryDate = new Date(now.getTime() + accessTokenValidity * 1000);

        // The key is rebuilt from jwtSecret on each call; signWith picks the HMAC-SHA variant from
        // the key length.
        SecretKey key = Keys.hmacShaKeyFor(jwtSecret.getBytes(StandardCharsets.UTF_8));

        return Jwts.builder()
                .setSubject(user.getUserId())
                .claim("username", user.getUsername())
                .claim("authority", user.getAuthority())
                .setIssuedAt(now)
                .setExpiration(expiryDate)
                .signWith(key)
                .compact();
    }

    /**
     * Refresh Token 생성
     */
    private String generateRefreshToken(User user) {
        Date now = new Date();
        // Default 604800 * 1000 = 604,800,000 ms, seven days after now.
        Date expiryDate = new Date(now.getTime() + refreshTokenValidity * 1000);

        SecretKey key = Keys.hmacShaKeyFor(jwtSecret.getBytes(StandardCharsets.UTF_8));

        return Jwts.builder()
                .setSubject(user.getUserId())
                .setIssuedAt(now)
                .setExpiration(expiryDate)
                .signWith(key)
                .compact();
    }

    /**
     * Refresh Token을 Redis에 저장
     */
    private void saveRefreshToken(String userId, String refreshToken) {
        // One key per user: each login overwrites the previous refresh token, which then fails the
        // equality check in refresh.
        String key = "refresh_token:" + userId;
        // The TTL equals the token's lifetime, so Redis drops the entry when the token expires and
        // getRefreshToken returns null.
        redisTemplate.opsForValue().set(key, refreshToken, refreshTokenValidity, TimeUnit.SECONDS);
        log.debug("Refresh Token 저장: userId={}", userId);
    }

    /**
     * Redis에서 Refresh Token 조회
     */
    private String getRefreshToken(String userId) {
        String key = "refresh_token:" + userId;
        return redisTemplate.opsForValue().get(key);
    }

    /**
     * Redis에서 Refresh Token 삭제
     */
    private void deleteRefreshToken(String userId) {
        String key = "refresh_token:" + userId;
        redisTemplate.delete(key);
        log.debug("Refresh Token 삭제: userId={}", userId);
    }
}
