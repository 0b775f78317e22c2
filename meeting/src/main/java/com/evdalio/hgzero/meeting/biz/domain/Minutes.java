package com.evdalio.hgzero.meeting.biz.domain;

import com.evdalio.hgzero.common.exception.BusinessException;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의록 도메인 엔티티
 */
@Getter
@Builder
@NoArgsConstructor

@AllArgsConstructor
public class Minutes {

    private String minutesId;
    private String meetingId;
    private String title;
    private String memo;
    private List<MinutesSection> sections;
    private String status;  // DRAFT, FINALIZED
    private Integer version;  // 버전 관리
    private String createdBy;
    private LocalDateTime createdAt;
    
    private LocalDateTime lastModifiedAt;
    private String lastModifiedBy;
    private String finalizedBy;
    private LocalDateTime finalizedAt;

    /**
     * 회의록 확정 가능 여부 검증
     * 확정 조건:
     * 1. 회의록 상태가 DRAFT여야 함
     * 2. 회의가 종료되어야 함  
     * 3. 요청자가 권한을 가져야 함 (주관자 또는 참석자)
     * 4. 회의록 필수 정보 완성 (제목, 참석자, 논의내용, 결정사항)
     * 5. 모든 섹션 완료 상태여야 함
     * 
     * @param meeting 회의 도메인 객체
     * @param userId 요청자 ID
     * @throws BusinessException 확정 불가능한 경우
     */
    public void validateCanConfirm(Meeting meeting, String userId) {
        // 필수 정보 검증 오류 메시지 수집
        java.util.List<String> errors = new java.util.ArrayList<>();

        // 1. 회의록 상태 검증
        if (!"DRAFT".equals(status)) {
            // State, meeting-status and permission failures throw at once, before any content
            // check, so the caller gets a single reason for those cases rather than a combined
            // list.
            throw new com.evdalio.hgzero.common.exception.BusinessException(
                com.evdalio.hgzero.common.exception.ErrorCode.INVALID_INPUT_VALUE,
                "회의록이 작성중 상태가 아닙니다. 현재 상태: " + status
            );
        }

        // 2. 회의 상태 검증
        if (!"COMPLETED".equals(meeting.getStatus())) {
            throw new com.evdalio.hgzero.common.exception.BusinessException(
                com.evdalio.hgzero.common.exception.ErrorCode.INVALID_INPUT_VALUE,
                "회의가 종료되지 않았습니다. 현재 회의 상태: " + meeting.getStatus()
            );
        }

        // 3. 권한 검증
        boolean isOrganizer = meeting.getOrganizerId().equals(userId);
        boolean isParticipant = meeting.getParticipants() != null && meeting.getParticipants().contains(userId);
        
        if (!isOrganizer && !isParticipant) {
            throw new com.evdalio.hgzero.common.exception.BusinessException(
                com.evdalio.hgzero.common.exception.ErrorCode.ACCESS_DENIED,
                "회의록 확정 권한이 없습니다."
            );
        }

        // 4. 필수 정보 완성 검증 - 회의록 제목
        if (this.title == null || this.title.trim().isEmpty()) {
            errors.add("회의록 제목이 없습니다.");
        } else if (this.title.trim().length() < 5) {
            errors.add("회의록 제목은 최소 5자 이상이어야 합니다.");
        }

        // 5. 참석자 정보 검증
        if (meeting.getParticipants() == null || meeting.getParticipants().isEmpty()) {
            errors.add("참석자가 최소 1명 이상 있어야 합니다.");
        }

        // 6. 섹션 정보 검증 (논의 내용 및 결정 사항)
        if (this.sections == null || this.sections.isEmpty()) {
            errors.add("회의록 섹션이 없습니다.");
        } else {
            // 논의 내용 섹션 확인
            boolean hasDiscussionContent = false;
            boolean hasDecisionContent = false;

            // Any one section is enough for each check. DISCUSSION needs at least 20 characters
            // after trimming, while DECISION only needs to be non-blank. Types are matched
            // exactly, including case.
            for (MinutesSection section : this.sections) {
                if ("DISCUSSION".equals(section.getType()) &&
                    section.getContent() != null &&
                    section.getContent().trim().length() >= 20) {
                    hasDiscussionContent = true;
                }
                if ("DECISION".equals(section.getType()) &&
                    section.getContent() != null &&
                    !section.getContent().trim().isEmpty()) {
                    hasDecisionContent = true;
                }
            }

            if (!hasDiscussionContent) {
                errors.add("주요 논의 내용이 없거나 20자 미만입니다.");
            }

            if (!hasDecisionContent) {
                errors.add("결정 사항이 없습니다. (결정사항이 없는 경우 '결정사항 없음'을 명시해주세요)");
            }
        }

        // 7. 섹션 완료 상태 검증
        if (this.sections != null) {
            // This check covers every section, whatever its type. A section with both a blank
            // title and blank content adds two messages.
            for (MinutesSection section : this.sections) {
                if (section.getTitle() == null || section.getTitle().trim().isEmpty()) {
                    errors.add("섹션 제목이 비어있는 섹션이 있습니다. (섹션 ID: " + section.getSectionId() + ")");
                }
                if (section.getContent() == null || section.getContent().trim().isEmpty()) {
                    errors.add("섹션 내용이 비어있는 섹션이 있습니다. (섹션 ID: " + section.getSectionId() + ")");
                }
            }
        }

        // 오류가 있으면 예외 발생
        if (!errors.isEmpty()) {
            // All content errors from steps 4–7 are reported together, one per line, in a single
            // exception.
            String errorMessage = "회의록 확정 검증 실패:\n" + String.join("\n", errors);
            throw new com.evdalio.hgzero.common.exception.BusinessException(
                com.evdalio.hgzero.common.exception.ErrorCode.INVALID_INPUT_VALUE,
                errorMessage
            );
        }
    }

    /**
     * 회의록 확정 처리
     */
    public void finalize(String userId) {
        // This does not run validateCanConfirm, lock sections or change version. Callers must do
        // these themselves.
        this.status = "FINALIZED";
        this.finalizedBy = userId;
        this.finalizedAt = LocalDateTime.now();
    }
    
    /**
     * 회의록 수정 (버전 증가)
     */
    public void update() {
        // version must be set beforehand, because unboxing a null Integer throws
        // NullPointerException.
        this.version++;
    }
    
    /**
     * 확정 상태 여부 확인
     */
    public boolean isFinalized() {
        return "FINALIZED".equals(status);
    }
    
    /**
     * 버전 증가
     */
    public void incrementVersion() {
        this.version++;
    }
    
    /**
     * 회의록 제목 업데이트
     */
    public void updateTitle(String title) {
        this.title = title;
        // This already bumps the version, so calling update() as well would increase it twice.
        this.version++;
    }
    
    /**
     * 회의록 메모 업데이트
     */
    public void updateMemo(String memo) {
        this.memo = memo;
    }

    /**
     * 모든 섹션 잠금 처리
     */
    public void lockAllSections(String userId) {
        if (this.sections != null) {
            for (MinutesSection section : this.sections) {
                // Sections that are already locked keep their existing lock holder.
                if (!section.isLocked()) {
                    section.lock(userId);
                }
            }
        }
    }
}
