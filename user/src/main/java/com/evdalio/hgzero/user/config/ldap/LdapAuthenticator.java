package com.evdalio.hgzero.user.config.ldap;

import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.ldap.core.AttributesMapper;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.filter.EqualsFilter;
import org.springframework.ldap.filter.Filter;
import org.springframework.stereotype.Component;

import com.evdalio.hgzero.common.exception.BusinessException;
import com.evdalio.hgzero.common.exception.ErrorCode;

/**
 * LDAP 인증 처리 클래스
 * - LDAP 서버를 통한 사용자 인증 수행
 * - 사용자 정보 조회 기능 제공
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class LdapAuthenticator {
    
    private final LdapTemplate ldapTemplate;
    
    @Value("${spring.ldap.user-dn-pattern:uid={0},ou=people}")
    private String userDnPattern;
    
    @Value("${spring.ldap.user-search-base:ou=people}")
    private String userSearchBase;
    
    @Value("${spring.profiles.active:}")
    private String activeProfile;
    
    /**
     * LDAP 인증 및 사용자 정보 조회
     * 
     * @param userId 사용자 ID
     * @param password 비밀번호
     * @return 사용자 상세 정보
     * @throws BusinessException 인증 실패 시
     */
    public LdapUserDetails validateCredentials(String userId, String password) {
        log.info("LDAP 인증 시도: userId={}", userId);
        
        // 개발/테스트 환경에서는 LDAP 인증을 거치지 않음
        if ("dev".equals(activeProfile) || "test".equals(activeProfile)) {
            log.info("개발/테스트 환경 LDAP 인증 우회: userId={}", userId);
            return LdapUserDetails.builder()
                    .userId(userId)
                    .username(userId)             // 성명
                    .email(userId + "@example.com")
                    .department("개발팀")          // 소속부서명
                    .title("팀장")                // 직책
                    .build();
        }
        
        if (!authenticate(userId, password)) {
            throw new BusinessException(ErrorCode.LDAP_AUTHENTICATION_FAILED);
        }
        
        return searchUser(userId);
    }
    
    /**
     * LDAP bind 방식으로 인증
     */
    private boolean authenticate(String userId, String password) {
        // 빈 비밀번호의 simple bind 는 비인증(unauthenticated) bind 로 성공할 수 있으므로 거부
        if (password == null || password.isEmpty()) {
            return false;
        }
        try {
            // LDAP 검색 필터 생성
            Filter filter = new EqualsFilter("uid", userId);
            
            // userId / password로 bind 시도
            return ldapTemplate.authenticate(
                    userSearchBase,
                    filter.encode(),
                    password
            );
            
        } catch (Exception e) {
            log.error("LDAP bind 실패: username={}, error={}", userId, e.getMessage());
            return false;
        }
    }
    
    /**
     * 사용자 상세 정보 조회
     * LDAP 속성 매핑:
     * - cn(성명)
     * - mail (이메일)
     * - department(소속부서명)
     * - title(직책)
     * 조회 결과가 없거나 조회에 실패하면 기본 사용자 정보 반환
     */
    private LdapUserDetails searchUser(String userId) {
        log.debug("LDAP 사용자 정보 조회 시작: username={}", userId);
        
        try {
            // LDAP 검색 필터 생성
            Filter filter = new EqualsFilter("uid", userId);
            
            // 사용자 정보 조회
            List<LdapUserDetails> userList = ldapTemplate.search(
                    userSearchBase,
                    filter.encode(),
                    new UserAttributesMapper(userId)
            );
            
            if (userList.isEmpty()) {
                log.warn("LDAP에서 사용자를 찾을 수 없음: username={}", userId);
                return createDefaultUserDetails(userId);
            }
            
            return userList.get(0);
            
        } catch (Exception e) {
            log.error("LDAP 사용자 정보 조회 실패: username={}, error={}", userId, e.getMessage(), e);
            return createDefaultUserDetails(userId);
        }
    }
    
    /**
     * 기본 사용자 정보 생성
     */
    private LdapUserDetails createDefaultUserDetails(String userId) {
        return LdapUserDetails.builder()
                .userId(userId)
                .username(userId)                 // 성명
                .email(userId + "@example.com")
                .department("미지정")              // 소속부서명 (미지정)
                .title("미지정")                   // 직책 (미지정)
                .build();
    }
    
    /**
     * LDAP 속성을 LdapUserDetails 객체로 매핑하는 클래스
     */
    private static class UserAttributesMapper implements AttributesMapper<LdapUserDetails> {
        
        private final String userId;
        
        public UserAttributesMapper(String userId) {
            this.userId = userId;
        }
        
        @Override
        public LdapUserDetails mapFromAttributes(Attributes attributes) throws NamingException {
            return LdapUserDetails.builder()
                    .userId(userId)
                    .username(getAttributeValue(attributes, "cn", userId))                    // 성명
                    .email(getAttributeValue(attributes, "mail", userId + "@example.com"))    // 이메일
                    .department(getAttributeValue(attributes, "department", "미지정"))        // 소속부서명
                    .title(getAttributeValue(attributes, "title", "미지정"))                  // 직책
                    .build();
        }
        
        /**
         * LDAP 속성에서 값을 안전하게 추출
         * 
         * @param attributes LDAP 속성 컬렉션
         * @param attributeName 속성명
         * @param defaultValue 기본값 (속성이 없거나 null인 경우)
         * @return 추출된 속성값
         */
        private String getAttributeValue(Attributes attributes, String attributeName, String defaultValue) {
            try {
                if (attributes.get(attributeName) == null) {
                    return defaultValue;
                }
                Object value = attributes.get(attributeName).get();
                return value != null ? value.toString() : defaultValue;
            } catch (NamingException e) {
                // 속성 조회 실패 시 기본값 반환
                return defaultValue;
            }
        }
    }
}
