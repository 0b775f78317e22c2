package com.evdalio.hgzero.meeting.infra.dto.response;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 템플릿 목록 조회 응답 DTO
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TemplateListResponse {

    /**
     * totalCount is set separately from templateList, so it need not match the list size.
     */
    private List<TemplateItem> templateList;
    private long totalCount;

    /**
     * 개별 템플릿 정보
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
        /**
         * As in the detail response, Lombok's getter isActive() exposes this property as "active".
         */
        private boolean isActive;
        private int usageCount;
        private LocalDateTime createdAt;
        private LocalDateTime lastUsedAt;
        private String createdBy;

        // 템플릿 섹션 정보 (요약)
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
        /**
         * This summary carries no section ID or content, so a client must load the template detail
         * to get them.
         */
        private String title;
        private String description;
        private int orderIndex;
        private boolean isRequired;
    }
}
