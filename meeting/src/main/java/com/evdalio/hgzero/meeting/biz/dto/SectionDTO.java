/*
 * Immutable carrier for one section of a set of meeting minutes, built only through the Lombok
 * builder and read through generated getters; any field the builder does not set stays null.
 */
package com.evdalio.hgzero.meeting.biz.dto;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Getter;

/**
 * 회의록 섹션 정보를 전달하기 위한 DTO
 */
@Getter
@Builder
public class SectionDTO {

    private final String sectionId;
    private final String minutesId;
    private final String title;
    private final String content;
    private final Integer sectionOrder;
    private final String sectionType;
    private final Boolean isVerified;
    private final Boolean isLocked;
    private final String lockedBy;
    private final LocalDateTime lockedAt;
    private final String author;
    private final LocalDateTime createdAt;
    private final LocalDateTime updatedAt;

}
