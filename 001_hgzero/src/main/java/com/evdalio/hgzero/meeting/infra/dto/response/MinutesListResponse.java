package com.evdalio.hgzero.meeting.infra.dto.response;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의록 목록 응답 DTO
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MinutesListResponse {

    /**
     * An unset minutesList is null rather than an empty list.
     */
    private List<MinutesItem> minutesList;
    private long totalCount;
    private int currentPage;
    private int totalPages;

    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class MinutesItem {
        private String minutesId;
        private String title;
        private String meetingTitle;
        private String status;
        private int version;
        private LocalDateTime createdAt;
        private LocalDateTime lastModifiedAt;
        private String createdBy;
        private String lastModifiedBy;
        private int todoCount;
        private int completedTodoCount;
    }
}
