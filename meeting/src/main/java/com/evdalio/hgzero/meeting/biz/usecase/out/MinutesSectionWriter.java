package com.evdalio.hgzero.meeting.biz.usecase.out;

import com.evdalio.hgzero.meeting.biz.domain.MinutesSection;

/**
 * 회의록 섹션 정보 저장을 위한 Port (Output)
 */
public interface MinutesSectionWriter {

    /**
     * 회의록 섹션 저장
     */
    MinutesSection save(MinutesSection minutesSection);

    /**
     * 회의록 섹션 삭제
     */
    void delete(String minutesSectionId);
}
