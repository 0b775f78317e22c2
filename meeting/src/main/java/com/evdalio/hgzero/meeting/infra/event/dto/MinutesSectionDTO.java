/*
 * Immutable, builder-made record of one minutes section, carried in the finalized-minutes event's
 * section list.
 */
package com.evdalio.hgzero.meeting.infra.event.dto;

import lombok.Builder;
import lombok.Getter;

/**
 * 회의록 섹션 정보 DTO
 */
@Getter
@Builder
public class MinutesSectionDTO {
    private final String sectionId;
    private final String type;
    private final String title;
    private final String content;
    private final Integer order;
    private final Boolean verified;
}
