/*
 * Holds one page of minutes summaries together with aggregate counts as a response payload. Lombok
 * generates getters, both constructors and a builder for the outer class and for each nested
 * class, so instances are assembled with the builder and carry no logic of their own.
 */
package com.evdalio.hgzero.meeting.infra.dto.response;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class MinutesListResponse {
    
    private List<MinutesItem> minutesList;
    /**
     * Declared long while the paging fields are int, and kept separately from
     * statistics.totalCount, with nothing here tying the two values together.
     */
    private long totalCount;
    private int currentPage;
    private int totalPages;
    private Statistics statistics;
    
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class MinutesItem {
        private String minutesId;
        private String title;
        private String meetingTitle;
        private String status;
        private int version;
        private LocalDateTime createdAt;
        private LocalDateTime lastModifiedAt;
        private LocalDateTime meetingDate;
        private String createdBy;
        private String lastModifiedBy;
        private int participantCount;
        private int todoCount;
        private int completedTodoCount;
        private int completionRate;
        /**
         * For a boolean field that already starts with is, Lombok names the getter
         * isCreatedByUser() rather than isIsCreatedByUser().
         */
        private boolean isCreatedByUser;
    }
    
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class Statistics {
        private long totalCount;
        private long draftCount;
        private long completeCount;
    }
}
