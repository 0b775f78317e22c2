/*
 * Carries a template together with its ordered section definitions. The outer object is immutable
 * and can only be assembled through its builder, while the nested section type also has no-arg and
 * all-arg constructors.
 */
package com.evdalio.hgzero.meeting.biz.dto;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 템플릿 정보를 전달하기 위한 DTO
 */
@Getter
@Builder
public class TemplateDTO {

    private final String templateId;
    private final String name;
    private final String description;
    private final String templateType;
    private final List<TemplateSectionDTO> sections;
    /**
     * Boxed, so it stays null when the builder omits it, whereas the primitive active field
     * defaults to false; the builder fills the two independently.
     */
    private final Boolean isActive;
    private final String createdBy;
    private final LocalDateTime createdAt;
    private final LocalDateTime updatedAt;
    private final String category;
    private final boolean active;
    /**
     * Primitive counters default to zero when the builder omits them.
     */
    private final int usageCount;
    private final LocalDateTime lastUsedAt;

    /**
     * 템플릿 섹션 정보를 전달하기 위한 DTO
     */
    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class TemplateSectionDTO {

        private String sectionId;
        private String title;
        private String description;
        private String content;
        private Integer orderIndex;
        private boolean required;
        private String inputType;
        private String placeholder;
        private int maxLength;
        private boolean editable;
    }
}
