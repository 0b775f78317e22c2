package com.evdalio.hgzero.meeting.biz.usecase.in.minutes;

import com.evdalio.hgzero.meeting.biz.domain.Minutes;

/**
 * 회의록 생성 UseCase
 */
public interface CreateMinutesUseCase {

    /**
     * 회의록 생성
     */
    Minutes createMinutes(CreateMinutesCommand command);

    /**
     * 회의록 생성 커맨드
     */
    record CreateMinutesCommand(
        String meetingId,
        String title,
        String createdBy
    ) {}
}
