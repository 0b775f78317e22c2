/*
 * Holds a template's detail view as a response object: Lombok generates getters, a builder and
 * both constructors, with no setters. The nested section type is built the same way and collected
 * in sections.
 */
package com.evdalio.hgzero.meeting.infra.dto.response;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 템플릿 상세 조회 응답 DTO
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TemplateDetailResponse {

    private String templateId;
    private String name;
    private String description;
    private String category;
    /**
     * Lombok names this getter isActive() rather than isIsActive() because the boolean field
     * already starts with "is"; isRequired and isEditable work the same way.
     */
    private boolean isActive;
    private int usageCount;
    private LocalDateTime createdAt;
    private LocalDateTime lastUsedAt;
    private String createdBy;

    // 템플릿 섹션 정보
    private List<SectionDetail> sections;

    /**
     * Being static, a section can be created through SectionDetail.builder() without an enclosing
     * response instance.
     */
    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SectionDetail {
        private String sectionId;
        private String title;
        private String description;
        private String content;
        private int orderIndex;
        private boolean isRequired;
        private String inputType;
        private String placeholder;
        private int maxLength;
        private boolean isEditable;
    }
}
