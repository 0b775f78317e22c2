/*
 * Carries a meeting's minutes as a read-only value built through a Lombok builder, pairing flat
 * summary fields with nested meeting, section and to-do records; fields left unset in the builder
 * stay null.
 */
package com.evdalio.hgzero.meeting.biz.dto;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의록 DTO
 */
@Getter
@Builder
public class MinutesDTO {
    
    /**
     * Every field is final and set only through the builder, so an instance cannot change after
     * build(); object fields not given to the builder are null, including the lists.
     */
    private final String minutesId;
    private final String meetingId;
    private final String title;
    private final LocalDateTime meetingDate;
    private final String location;
    private final List<String> participants;
    private final List<SectionDTO> sections;
    private final String status;
    private final String author;
    private final LocalDateTime createdAt;
    private final LocalDateTime updatedAt;
    private final LocalDateTime finalizedAt;
    private final Integer version;
    private final String memo;
    private final String meetingTitle;
    private final String createdBy;
    private final String lastModifiedBy;
    private final LocalDateTime lastModifiedAt;
    /**
     * Boxed Integer counts stay null when not supplied, so callers reading them must check for
     * null before unboxing.
     */
    private final Integer todoCount;
    private final Integer completedTodoCount;
    private final Integer participantCount;
    
    // 회의 정보
    private final MeetingInfo meeting;
    
    // 섹션 정보 (detailed)
    private final List<SectionInfo> sectionsInfo;
    
    // TODO 목록
    private final List<TodoInfo> todos;
    
    /**
     * 회의 정보 DTO
     */
    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class MeetingInfo {
        /**
         * The nested records have getters and both constructors but no setters, so their values
         * are fixed once constructed.
         */
        private String meetingId;
        private String title;
        private LocalDateTime scheduledAt;
        private LocalDateTime startedAt;
        private LocalDateTime endedAt;
        private String organizerId;
        private String organizerName;
    }
    
    /**
     * 섹션 정보 DTO
     */
    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SectionInfo {
        private String sectionId;
        private String title;
        private String content;
        private Integer orderIndex;
        /**
         * These primitive booleans default to false when the builder omits them; Lombok names
         * their getters isLocked() and isVerified() rather than adding another "is" prefix.
         */
        private boolean isLocked;
        private boolean isVerified;
        private String lockedBy;
        private LocalDateTime lockedAt;
        private String verifiedBy;
        private LocalDateTime verifiedAt;
    }
    
    /**
     * TODO 정보 DTO
     */
    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class TodoInfo {
        private String todoId;
        private String title;
        private String description;
        private String assigneeId;
        private String assigneeName;
        private String priority;
        private String status;
        private LocalDateTime dueDate;
        private LocalDateTime completedAt;
        private String completedBy;
    }
}
