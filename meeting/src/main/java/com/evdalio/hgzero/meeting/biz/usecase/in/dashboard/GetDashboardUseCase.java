package com.evdalio.hgzero.meeting.biz.usecase.in.dashboard;

import com.evdalio.hgzero.meeting.biz.domain.Dashboard;

/**
 * 대시보드 조회 UseCase
 */
public interface GetDashboardUseCase {

    /**
     * 기본 대시보드 정보 조회
     */
    Dashboard getDashboard(String userId);

    /**
     * 기간별 대시보드 정보 조회
     */
    Dashboard getDashboardByPeriod(String userId, String period);
}
