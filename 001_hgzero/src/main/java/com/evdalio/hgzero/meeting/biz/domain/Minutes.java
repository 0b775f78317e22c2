package com.evdalio.hgzero.meeting.biz.domain;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의록 도메인 클래스
 * 회의록 생성, 편집, 확정 등 핵심 비즈니스 로직 포함
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Minutes {
    
    private String minutesId;
    private String meetingId;
    private String title;
    private List<MinutesSection> sections;
    private String status; // DRAFT, FINALIZED
    private Integer version;
    private String createdBy;
    private LocalDateTime createdAt;
    private LocalDateTime lastModifiedAt;
    private String lastModifiedBy;
    private String finalizedBy;
    private LocalDateTime finalizedAt;
    
    /**
     * 회의록 확정 처리
     */
    public void finalize(String userId) {
        // This overloads, not overrides, Object.finalize(), so the garbage collector never calls
        // it. A repeat call overwrites finalizedBy and finalizedAt.
        this.status = "FINALIZED";
        this.finalizedBy = userId;
        this.finalizedAt = LocalDateTime.now();
    }
    
    /**
     * 회의록 수정 처리 (버전 증가)
     */
    public void update() {
        // This unboxes version and throws NullPointerException if it was never set, as after the
        // no-args constructor.
        this.version++;
    }
    
    /**
     * 회의록이 확정되었는지 확인
     */
    public boolean isFinalized() {
        return "FINALIZED".equals(this.status);
    }
    
    /**
     * 버전 증가
     */
    public void incrementVersion() {
        this.version++;
    }
    
    /**
     * 제목 업데이트
     */
    public void updateTitle(String title) {
        this.title = title;
        // A title change counts as a revision.
        this.version++;
    }
}
