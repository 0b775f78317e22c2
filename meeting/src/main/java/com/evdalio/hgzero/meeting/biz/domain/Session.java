/*
 * Records one minutes-writing session for a meeting; the builder starts it as ACTIVE, close()
 * switches it to CLOSED and stamps the end time, and isActive() compares the status text.
 */
package com.evdalio.hgzero.meeting.biz.domain;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의록 작성 세션 도메인 엔티티
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Session {
    
    private String sessionId;
    private String meetingId;
    private String minutesId;
    private String startedBy;
    private LocalDateTime startedAt;
    private LocalDateTime endedAt;
    @Builder.Default
    private String status = "ACTIVE";  // ACTIVE, CLOSED
    
    /**
     * 세션 종료
     */
    public void close() {
        this.status = "CLOSED";
        // endedAt stays null until close() runs.
        this.endedAt = LocalDateTime.now();
    }
    
    /**
     * 세션 활성 상태 확인
     */
    public boolean isActive() {
        return "ACTIVE".equals(status);
    }
}
