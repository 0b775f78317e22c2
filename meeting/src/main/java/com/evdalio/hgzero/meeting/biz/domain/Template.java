/*
 * Plain domain value for a minutes template and its sections. Lombok supplies getters, a builder
 * and both constructors, and no field has behaviour or validation.
 */
package com.evdalio.hgzero.meeting.biz.domain;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의록 템플릿 도메인 클래스
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Template {

    private String templateId;
    private String name;
    private String description;
    private String category;
    private List<TemplateSection> sections;
    private Boolean isPublic;
    private String createdBy;
    private LocalDateTime createdAt;
    private LocalDateTime lastModifiedAt;

    /**
     * 템플릿 섹션
     */
    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class TemplateSection {
        private String sectionId;
        private String title;
        private String description;
        private String content;
        /**
         * orderIndex is boxed and may be null. The primitive required is false unless the builder
         * sets it.
         */
        private Integer orderIndex;
        private boolean required;
    }
}
