package com.evdalio.hgzero.meeting.biz.usecase.in.section;

import com.evdalio.hgzero.meeting.biz.domain.MinutesSection;

/**
 * 회의록 섹션 생성 UseCase
 */
public interface CreateSectionUseCase {

    /**
     * 섹션 생성
     */
    MinutesSection createSection(CreateSectionCommand command);

    /**
     * 섹션 생성 커맨드
     */
    record CreateSectionCommand(
        String minutesId,
        String type,
        String title,
        String content,
        Integer order
    ) {}
}
