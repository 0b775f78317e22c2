package com.evdalio.hgzero.meeting.biz.domain;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의 도메인 모델
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Meeting {

    private String meetingId;
    private String title;
    private String description;
    private String purpose;
    private LocalDateTime scheduledAt;
    private LocalDateTime endTime;
    private String location;
    private LocalDateTime startedAt;
    private LocalDateTime endedAt;
    private String status; // IN_PROGRESS, COMPLETED, CANCELLED
    private String organizerId;
    private List<String> participants;
    private String templateId;

    /**
     * 회의 시작
     */
    public void start() {
        // No status check here; a repeat call overwrites startedAt.
        this.status = "IN_PROGRESS";
        this.startedAt = LocalDateTime.now();
    }

    /**
     * 회의 종료
     */
    public void end() {
        this.status = "COMPLETED";
        this.endedAt = LocalDateTime.now();
    }

    /**
     * 회의 취소
     */
    public void cancel() {
        // Only status changes; startedAt and endedAt keep their values.
        this.status = "CANCELLED";
    }

    /**
     * 회의 진행 중인지 확인
     * 
     * @return 진행 중이면 true
     */
    public boolean isInProgress() {
        // A null status yields false, not an exception.
        return "IN_PROGRESS".equals(this.status);
    }

    /**
     * 참석자 추가
     * 
     * @param participantEmail 참석자 이메일
     */
    public void addParticipant(String participantEmail) {
        // Builder or constructor lists may be unmodifiable, so any non-ArrayList is copied first;
        // later adds no longer reach the caller's list.
        if (this.participants == null) {
            this.participants = new java.util.ArrayList<>();
        } else if (!(this.participants instanceof java.util.ArrayList)) {
            // immutableList 등 불변 리스트인 경우 가변 ArrayList로 변환
            this.participants = new java.util.ArrayList<>(this.participants);
        }

        // null 안전하게 중복 참석자 확인
        boolean isAlreadyParticipant = this.participants != null && this.participants.contains(participantEmail);

        // Matches use equals, so repeating an email leaves one entry.
        if (!isAlreadyParticipant) {
            this.participants.add(participantEmail);
        }
    }

    /**
     * 회의록 템플릿 적용
     * 
     * @param templateId 템플릿 ID
     */
    public void applyTemplate(String templateId) {
        this.templateId = templateId;
    }
}
