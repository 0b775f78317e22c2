package com.evdalio.hgzero.meeting.biz.domain;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의 도메인 클래스
 * 회의 생성, 관리, 참석자 관리 등 핵심 비즈니스 로직 포함
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Meeting {
    
    private String meetingId;
    private String title;
    private String description;
    private LocalDateTime scheduledAt;
    private LocalDateTime startedAt;
    private LocalDateTime endedAt;
    private String status; // SCHEDULED, IN_PROGRESS, COMPLETED, CANCELLED
    private String organizerId;
    private List<String> participants;
    private String templateId;
    
    /**
     * 회의 시작 처리
     */
    public void start() {
        // There is no status check, so calling this on a completed or cancelled meeting moves it
        // back to IN_PROGRESS and overwrites startedAt.
        this.status = "IN_PROGRESS";
        this.startedAt = LocalDateTime.now();
    }
    
    /**
     * 회의 종료 처리
     */
    public void end() {
        this.status = "COMPLETED";
        this.endedAt = LocalDateTime.now();
    }
    
    /**
     * 회의 취소 처리
     */
    public void cancel() {
        // Only the status changes; startedAt and endedAt keep their values.
        this.status = "CANCELLED";
    }
    
    /**
     * 회의가 진행 중인지 확인
     */
    public boolean isInProgress() {
        // The comparison is exact and case-sensitive against the literal set by start().
        return "IN_PROGRESS".equals(this.status);
    }
}
