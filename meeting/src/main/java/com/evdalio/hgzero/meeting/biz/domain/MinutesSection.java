package com.evdalio.hgzero.meeting.biz.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의록 섹션 도메인 클래스
 * 회의록의 개별 섹션을 나타내며 편집 권한 관리
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MinutesSection {
    
    private String sectionId;
    private String minutesId;
    private String type;
    private String title;
    private String content;
    private Integer order;
    private Boolean verified;
    private Boolean locked;
    private String lockedBy;
    
    /**
     * 섹션 잠금 처리
     */
    public void lock(String userId) {
        // This replaces any existing holder without checking that the section is free or already
        // held by userId.
        this.locked = true;
        this.lockedBy = userId;
    }
    
    /**
     * 섹션 잠금 해제
     */
    public void unlock() {
        this.locked = false;
        this.lockedBy = null;
    }
    
    /**
     * 섹션 검증 처리
     */
    public void verify() {
        this.verified = true;
    }
    
    /**
     * 섹션이 잠겨있는지 확인
     */
    public boolean isLocked() {
        // This is null-safe: a section whose flag was never set counts as unlocked.
        return Boolean.TRUE.equals(locked);
    }
    
    /**
     * 섹션이 검증되었는지 확인
     */
    public boolean isVerified() {
        return Boolean.TRUE.equals(verified);
    }
    
    /**
     * 섹션 업데이트 (제목, 내용 수정)
     */
    public void update(String title, String content) {
        // The lock and verified flags are not consulted here; callers must enforce edit rights.
        this.title = title;
        this.content = content;
    }
}
