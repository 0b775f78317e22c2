package com.evdalio.hgzero.meeting.biz.usecase.in.section;

import com.evdalio.hgzero.meeting.biz.domain.MinutesSection;

import java.util.List;

/**
 * 회의록 섹션 조회 UseCase
 */
public interface GetSectionUseCase {

    /**
     * 섹션 ID로 조회
     */
    MinutesSection getSection(String sectionId);

    /**
     * 섹션 목록 조회 (회의록별)
     */
    List<MinutesSection> getSectionsByMinutes(String minutesId);

    /**
     * 섹션 목록 조회 (회의록별, 타입별)
     */
    List<MinutesSection> getSectionsByMinutesAndType(String minutesId, String type);
}
