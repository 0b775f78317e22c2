/*
 * Serves read-only dashboard queries by passing the user id, and optionally a period string,
 * straight to the DashboardReader port. The service adds only a read-only transaction and debug
 * logging, with no checks of its own, so any validation or not-found handling is left to the
 * reader.
 */
package com.evdalio.hgzero.meeting.biz.service;

import com.evdalio.hgzero.meeting.biz.domain.Dashboard;
import com.evdalio.hgzero.meeting.biz.usecase.in.dashboard.GetDashboardUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.out.DashboardReader;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Slf4j
public class DashboardService implements GetDashboardUseCase {

    private final DashboardReader dashboardReader;
    
    @Override
    @Transactional(readOnly = true)
    public Dashboard getDashboard(String userId) {
        log.debug("Getting dashboard for user: {}", userId);
        
        return dashboardReader.getDashboardByUserId(userId);
    }
    
    @Override
    @Transactional(readOnly = true)
    public Dashboard getDashboardByPeriod(String userId, String period) {
        log.debug("Getting dashboard for user: {} with period: {}", userId, period);
        
        // The period string is passed through unchanged; which values it may take is decided by
        // the reader, not here.
        return dashboardReader.getDashboardByUserIdAndPeriod(userId, period);
    }
}
