package com.evdalio.hgzero.meeting.biz.usecase.in.section;

import com.evdalio.hgzero.meeting.biz.domain.MinutesSection;

/**
 * 회의록 섹션 검증 UseCase
 */
public interface VerifySectionUseCase {

    /**
     * 섹션 검증
     */
    MinutesSection verifySection(String sectionId);
}
