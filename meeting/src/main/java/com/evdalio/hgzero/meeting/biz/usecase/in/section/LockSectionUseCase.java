package com.evdalio.hgzero.meeting.biz.usecase.in.section;

import com.evdalio.hgzero.meeting.biz.domain.MinutesSection;

/**
 * 회의록 섹션 잠금 UseCase
 */
public interface LockSectionUseCase {

    /**
     * 섹션 잠금
     */
    MinutesSection lockSection(String sectionId, String lockedBy);

    /**
     * 섹션 잠금 해제
     */
    MinutesSection unlockSection(String sectionId);
}
