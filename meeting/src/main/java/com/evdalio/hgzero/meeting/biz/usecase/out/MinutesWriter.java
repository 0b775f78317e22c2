package com.evdalio.hgzero.meeting.biz.usecase.out;

import com.evdalio.hgzero.meeting.biz.domain.Minutes;

/**
 * 회의록 정보 저장을 위한 Port (Output)
 */
public interface MinutesWriter {

    /**
     * 회의록 저장
     */
    Minutes save(Minutes minutes);

    /**
     * 회의록 삭제
     */
    void delete(String minutesId);
}
