/*
 * Immutable payload for a minutes-finalized event: a timestamp plus one nested record holding
 * meeting details, minutes metadata and the section list. Each part is built with a Lombok builder
 * and read through getters.
 */
package com.evdalio.hgzero.meeting.infra.event.dto;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * 회의록 확정 이벤트 DTO (RAG용)
 */
@Getter
@Builder
public class MinutesFinalizedEvent {
    
    /**
     * This final field has an initializer, so Lombok's builder leaves it out and every instance
     * reports this same event type.
     */
    private final String eventType = "MINUTES_FINALIZED";
    private final LocalDateTime timestamp;
    private final MinutesData data;
    
    @Getter
    @Builder
    public static class MinutesData {
        // Meeting 정보
        private final String meetingId;
        private final String title;
        private final String purpose;
        private final String description;
        private final LocalDateTime scheduledAt;
        private final String location;
        private final String organizerId;
        
        // Minutes 정보
        private final String minutesId;
        private final String status;
        /**
         * Boxed fields such as this stay null when the builder never sets them.
         */
        private final Integer version;
        private final String createdBy;
        private final String finalizedBy;
        private final LocalDateTime finalizedAt;
        
        // MinutesSection 리스트
        private final List<MinutesSectionDTO> sections;
    }
}
