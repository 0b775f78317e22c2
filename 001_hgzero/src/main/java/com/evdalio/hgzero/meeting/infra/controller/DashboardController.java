package com.evdalio.hgzero.meeting.infra.controller;

import com.evdalio.hgzero.common.dto.ApiResponse;
import com.evdalio.hgzero.meeting.biz.domain.Dashboard;
import com.evdalio.hgzero.meeting.biz.dto.DashboardDTO;
import com.evdalio.hgzero.meeting.biz.usecase.in.dashboard.GetDashboardUseCase;
import com.evdalio.hgzero.meeting.infra.dto.response.DashboardResponse;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 대시보드 컨트롤러
 *
 * 맞춤 대시보드 데이터를 조회하는 REST API 컨트롤러
 *
 */
@RestController
@RequestMapping("/api/dashboard")
@RequiredArgsConstructor
@Slf4j
@Tag(name = "Dashboard", description = "대시보드 관련 API")
public class DashboardController {

    private final GetDashboardUseCase getDashboardUseCase;

    @Operation(
        summary = "대시보드 데이터 조회",
        description = "사용자별 맞춤 대시보드 정보를 조회합니다. 예정된 회의 목록, 진행 중 Todo 목록, 최근 회의록 목록, 통계 정보를 포함합니다.",
        security = @SecurityRequirement(name = "bearerAuth")
    )
    @GetMapping
    public ResponseEntity<ApiResponse<DashboardResponse>> getDashboard(
            @Parameter(description = "사용자 ID", required = true)
            @RequestHeader("X-User-Id") String userId,
            @Parameter(description = "사용자명", required = true)
            @RequestHeader("X-User-Name") String userName,
            @Parameter(description = "사용자 이메일", required = true)
            @RequestHeader("X-User-Email") String userEmail) {

        log.info("대시보드 데이터 조회 요청 - userId: {}", userId);

        // UseCase 호출
        Dashboard dashboardData = getDashboardUseCase.getDashboard(userId);

        // 도메인 객체를 DTO로 변환
        DashboardDTO dashboardDTO = DashboardDTO.from(dashboardData);

        // DTO를 Response로 변환
        DashboardResponse response = DashboardResponse.from(dashboardDTO);

        log.info("대시보드 데이터 조회 완료 - userId: {}", userId);
        return ResponseEntity.ok(ApiResponse.success(response));
    }
}
