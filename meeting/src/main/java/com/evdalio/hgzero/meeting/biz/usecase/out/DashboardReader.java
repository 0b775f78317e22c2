package com.evdalio.hgzero.meeting.biz.usecase.out;

import com.evdalio.hgzero.meeting.biz.domain.Dashboard;

/**
 * 대시보드 리더 포트
 */
public interface DashboardReader {

    /**
     * 사용자 ID로 대시보드 정보 조회
     */
    Dashboard getDashboardByUserId(String userId);

    /**
     * 기간별 대시보드 정보 조회
     */
    Dashboard getDashboardByUserIdAndPeriod(String userId, String period);
}
