package com.evdalio.hgzero.meeting.biz.usecase.in.minutes;

import com.evdalio.hgzero.meeting.biz.domain.Minutes;

/**
 * 회의록 최종화 UseCase
 */
public interface FinalizeMinutesUseCase {

    /**
     * 회의록 최종화
     */
    Minutes finalizeMinutes(String minutesId, String finalizedBy);
}
