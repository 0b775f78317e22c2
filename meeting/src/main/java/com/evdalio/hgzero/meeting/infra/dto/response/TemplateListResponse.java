package com.evdalio.hgzero.meeting.infra.dto.response;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의록 템플릿 목록 응답 DTO
 *
 * - 템플릿 목록 및 전체 개수
 * - 템플릿별 사용 현황 포함
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TemplateListResponse {

    /**
     * 템플릿 목록
     */
    private List<TemplateItem> templateList;

    /**
     * 전체 템플릿 개수
     */
    private long totalCount;

    /**
     * 템플릿 개별 항목
     */
    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class TemplateItem {
        private String templateId;
        private String name;
        private String description;
        private String category;
        private String icon;
        /**
         * Lombok generates isActive() for this boolean, so Jackson's default naming exposes it as
         * "active", not "isActive".
         */
        private boolean isActive;
        private int usageCount;
        private LocalDateTime createdAt;
        private LocalDateTime lastUsedAt;
        private String createdBy;

        // 상세 정보 (섹션 목록)
        private List<TemplateSectionInfo> sections;
    }

    /**
     * 템플릿 섹션 정보
     */
    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class TemplateSectionInfo {
        private String title;
        private String description;
        private int orderIndex;
        /**
         * The same Lombok getter naming applies here, so this serializes as "required" by default.
         */
        private boolean isRequired;
    }
}
