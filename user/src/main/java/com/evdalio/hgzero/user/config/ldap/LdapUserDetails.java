package com.evdalio.hgzero.user.config.ldap;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * LDAP에서 조회한 사용자 상세 정보 DTO
 * - LDAP 인증 성공 후 사용자 정보를 담는 데이터 전달 객체
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LdapUserDetails {
    
    /**
     * 사용자 ID (uid)
     * - LDAP 검색 시 uid 속성으로 사용되는 값
     */
    private String userId;
    
    /**
     * 성명 (cn)
     * - LDAP 스키마의 cn(Common Name) 속성값
     * - 사용자 실명
     */
    private String username;
    
    /**
     * 이메일 주소 (mail)
     * - LDAP 스키마의 mail 속성값
     * - 사용자 이메일 주소
     */
    private String email;
    
    /**
     * 소속부서명 (department)
     * - LDAP 스키마의 department 속성값
     * - 사용자가 속한 부서명
     */
    private String department;
    
    /**
     * 직책 (title)
     * - LDAP 스키마의 title 속성값
     * - 사용자의 직위나 직책
     */
    private String title;
}
