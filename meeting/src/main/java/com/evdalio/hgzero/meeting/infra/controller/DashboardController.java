/*
 * Serves two GET endpoints that take the caller's identity from the X-User-Id, X-User-Name and
 * X-User-Email headers. Each endpoint loads a Dashboard through the use case, converts it with the
 * mapper and returns it in a success ApiResponse. Only the user id, plus the period on the second
 * endpoint, is passed on to the use case. Any failure is logged with the request's identifiers and
 * rethrown unchanged, so the error response is left to exception handling outside this class.
 */
package com.evdalio.hgzero.meeting.infra.controller;

import com.evdalio.hgzero.common.dto.ApiResponse;
import com.evdalio.hgzero.meeting.biz.domain.Dashboard;
import com.evdalio.hgzero.meeting.biz.usecase.in.dashboard.GetDashboardUseCase;
import com.evdalio.hgzero.meeting.infra.dto.response.DashboardResponse;
import com.evdalio.hgzero.meeting.infra.mapper.DashboardResponseMapper;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Dashboard Controller
 * 
 * 대시보드 데이터 조회 API를 제공하는 컨트롤러
 */
@Slf4j
@RequiredArgsConstructor
@Tag(name = "Dashboard", description = "대시보드 관련 API")
@RestController
@RequestMapping("/api/meetings/dashboard")
public class DashboardController {

    /**
     * Both collaborators are final and injected through the Lombok-generated constructor, so the
     * controller keeps no per-request state.
     */
    private final GetDashboardUseCase getDashboardUseCase;
    private final DashboardResponseMapper dashboardResponseMapper;

    /**
     * 대시보드 데이터 조회
     */
    @Operation(
        summary = "대시보드 데이터 조회", 
        description = "사용자별 맞춤 대시보드 정보를 조회합니다. 예정된 회의 목록, 최근 회의록 목록, 통계 정보를 포함합니다.",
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

        // The try block covers the use-case call and the mapping, so a failure in either step is
        // logged with the user id.
        try {
            // UseCase 실행
            Dashboard dashboard = getDashboardUseCase.getDashboard(userId);
            
            // Response DTO 변환
            DashboardResponse response = dashboardResponseMapper.toResponse(dashboard);

            log.info("대시보드 데이터 조회 완료 - userId: {}", userId);

            // A successful call always returns HTTP 200 with the mapped dashboard wrapped in
            // ApiResponse.success.
            return ResponseEntity.ok(ApiResponse.success(response));

        } catch (Exception e) {
            log.error("대시보드 데이터 조회 실패 - userId: {}", userId, e);
            // Rethrowing the caught Exception compiles because the try block throws no checked
            // exceptions, so the original exception type reaches the caller unchanged.
            throw e;
        }
    }

    /**
     * 기간별 대시보드 데이터 조회
     */
    @Operation(
        summary = "기간별 대시보드 데이터 조회", 
        description = "사용자별 맞춤 대시보드 정보를 기간 필터로 조회합니다.",
        security = @SecurityRequirement(name = "bearerAuth")
    )
    @GetMapping("/period/{period}")
    public ResponseEntity<ApiResponse<DashboardResponse>> getDashboardByPeriod(
            @Parameter(description = "사용자 ID", required = true)
            @RequestHeader("X-User-Id") String userId,

            @Parameter(description = "사용자명", required = true)
            @RequestHeader("X-User-Name") String userName,

            @Parameter(description = "사용자 이메일", required = true)
            @RequestHeader("X-User-Email") String userEmail,

            @Parameter(description = "조회 기간", required = true)
            @PathVariable String period) {

        // The period path segment is passed to the use case exactly as given, and the use case
        // decides how to read it.
        log.info("기간별 대시보드 데이터 조회 요청 - userId: {}, period: {}", userId, period);

        try {
            // UseCase 실행
            Dashboard dashboard = getDashboardUseCase.getDashboardByPeriod(userId, period);
            
            // Response DTO 변환
            DashboardResponse response = dashboardResponseMapper.toResponse(dashboard);

            log.info("기간별 대시보드 데이터 조회 완료 - userId: {}, period: {}", userId, period);

            return ResponseEntity.ok(ApiResponse.success(response));

        } catch (Exception e) {
            log.error("기간별 대시보드 데이터 조회 실패 - userId: {}, period: {}", userId, period, e);
            // As in getDashboard, the exception is logged with both userId and period, then
            // rethrown without being wrapped.
            throw e;
        }
    }
}
