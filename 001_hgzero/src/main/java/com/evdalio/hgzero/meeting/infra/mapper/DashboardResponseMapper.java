package com.evdalio.hgzero.meeting.infra.mapper;

import com.evdalio.hgzero.meeting.biz.domain.Dashboard;
import com.evdalio.hgzero.meeting.biz.dto.DashboardDTO;
import com.evdalio.hgzero.meeting.infra.dto.response.DashboardResponse;

import org.springframework.stereotype.Component;

/**
 * 대시보드 응답 Mapper
 * Dashboard → DashboardDTO → DashboardResponse 일관된 변환
 */
@Component
public class DashboardResponseMapper {

    /**
     * Dashboard 도메인을 DashboardResponse DTO로 변환
     * Dashboard → DashboardDTO.from() → DashboardResponse.from() 경로 사용
     *
     * @param dashboard 대시보드 도메인 모델
     * @return 대시보드 응답 DTO
     */
    public DashboardResponse toResponse(final Dashboard dashboard) {
        // A null dashboard yields a null response rather than an exception, so callers must check
        // for null before using the result.
        if (dashboard == null) {
            return null;
        }
        
        // Domain -> BizDTO -> Response 경로로 변환
        DashboardDTO dashboardDTO = DashboardDTO.from(dashboard);
        return DashboardResponse.from(dashboardDTO);
    }
}
