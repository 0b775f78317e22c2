/*
 * Serves read-only HTTP queries over stored notifications, all through NotificationRepository. It
 * offers a filtered list, a single record by id, and per-status counts over a required time
 * window. The list endpoint picks one repository query by precedence, then applies every supplied
 * filter in memory. Each endpoint maps entities to response DTOs and returns 200. A missing id
 * raises BusinessException with ENTITY_NOT_FOUND.
 */
package com.evdalio.hgzero.notification.controller;

import com.evdalio.hgzero.notification.domain.Notification;
import com.evdalio.hgzero.notification.domain.Notification.NotificationStatus;
import com.evdalio.hgzero.notification.domain.Notification.NotificationType;
import com.evdalio.hgzero.notification.domain.Notification.ReferenceType;
import com.evdalio.hgzero.notification.dto.response.NotificationListResponse;
import com.evdalio.hgzero.common.exception.BusinessException;
import com.evdalio.hgzero.common.exception.ErrorCode;
import com.evdalio.hgzero.notification.dto.response.NotificationResponse;
import com.evdalio.hgzero.notification.repository.NotificationRepository;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Notification Controller
 *
 * 알림 조회를 위한 REST API 컨트롤러
 * - 알림 목록 조회 (필터링)
 * - 알림 상세 조회 (수신자 목록 포함)
 * - 알림 통계 조회
 */
@Slf4j
@RestController
@RequestMapping("/notifications")
@RequiredArgsConstructor
@Tag(name = "Notification", description = "알림 조회 API")
public class NotificationController {

    /**
     * This is the only dependency, set through the constructor Lombok generates for final fields.
     */
    private final NotificationRepository notificationRepository;

    /**
     * 알림 목록 조회 (필터링)
     *
     * @param referenceType 참조 유형 (선택)
     * @param notificationType 알림 유형 (선택)
     * @param status 알림 상태 (선택)
     * @param startDate 시작 일시 (선택)
     * @param endDate 종료 일시 (선택)
     * @return 알림 목록
     */
    @Operation(summary = "알림 목록 조회", description = "다양한 조건으로 알림 목록을 조회합니다")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "조회 성공",
                    content = @Content(schema = @Schema(implementation = NotificationListResponse.class))),
            @ApiResponse(responseCode = "400", description = "잘못된 요청"),
            @ApiResponse(responseCode = "500", description = "서버 오류")
    })
    @GetMapping
    public ResponseEntity<List<NotificationListResponse>> getNotifications(
            @Parameter(description = "참조 유형 (MEETING, TODO)")
            @RequestParam(required = false) ReferenceType referenceType,

            @Parameter(description = "알림 유형 (INVITATION, TODO_ASSIGNED, TODO_REMINDER 등)")
            @RequestParam(required = false) NotificationType notificationType,

            @Parameter(description = "알림 상태 (PENDING, PROCESSING, SENT, FAILED, PARTIAL)")
            @RequestParam(required = false) NotificationStatus status,

            @Parameter(description = "시작 일시 (yyyy-MM-dd'T'HH:mm:ss)")
            @RequestParam(required = false)
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime startDate,

            @Parameter(description = "종료 일시 (yyyy-MM-dd'T'HH:mm:ss)")
            @RequestParam(required = false)
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime endDate
    ) {
        log.info("알림 목록 조회 - ReferenceType: {}, NotificationType: {}, Status: {}, StartDate: {}, EndDate: {}",
                referenceType, notificationType, status, startDate, endDate);

        // 조회 조건에 따라 적절한 Repository 메서드 호출
        List<Notification> notifications;

        // Exactly one repository query runs, chosen by precedence: type, then status, then a full
        // date range, otherwise everything. For example, if both type and status are given, the
        // query uses type and status is checked later in the stream.
        if (notificationType != null) {
            notifications = notificationRepository.findByNotificationType(notificationType);
        } else if (status != null) {
            // The single status is wrapped in a one-element list to fit the IN-style finder.
            notifications = notificationRepository.findByStatusIn(List.of(status));
        } else if (startDate != null && endDate != null) {
            // This branch runs only when both bounds are present. A one-sided range falls through
            // to findAll and is narrowed in memory.
            notifications = notificationRepository.findByCreatedAtBetween(startDate, endDate);
        } else {
            // The stream below reapplies every criterion, including the one already queried, and
            // is the only place referenceType is checked. Date bounds are inclusive: with start
            // 10:00 and end 11:00, a notification created at exactly 11:00 is kept because the
            // test is "not after".
            notifications = notificationRepository.findAll();
        }
        // 나머지 조건도 함께 적용 (참조 유형, 여러 조건, 한쪽만 주어진 기간)
        notifications = notifications.stream()
                .filter(n -> referenceType == null || referenceType == n.getReferenceType())
                .filter(n -> notificationType == null || notificationType == n.getNotificationType())
                .filter(n -> status == null || status == n.getStatus())
                .filter(n -> startDate == null || !n.getCreatedAt().isBefore(startDate))
                .filter(n -> endDate == null || !n.getCreatedAt().isAfter(endDate))
                .collect(Collectors.toList());

        // No paging or sorting is applied, so the list keeps the order the repository returned.
        List<NotificationListResponse> response = notifications.stream()
                .map(NotificationListResponse::from)
                .collect(Collectors.toList());

        // The logged count is the size after the in-memory filters, not the raw query result.
        log.info("알림 목록 조회 완료 - 조회 건수: {}", response.size());

        return ResponseEntity.ok(response);
    }

    /**
     * 알림 상세 조회 (수신자 목록 포함)
     *
     * @param notificationId 알림 ID
     * @return 알림 상세 정보
     */
    @Operation(summary = "알림 상세 조회", description = "특정 알림의 상세 정보를 조회합니다 (수신자 목록 포함)")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "조회 성공",
                    content = @Content(schema = @Schema(implementation = NotificationResponse.class))),
            @ApiResponse(responseCode = "404", description = "알림을 찾을 수 없음"),
            @ApiResponse(responseCode = "500", description = "서버 오류")
    })
    @GetMapping("/{notificationId}")
    public ResponseEntity<NotificationResponse> getNotification(
            @Parameter(description = "알림 ID", required = true)
            @PathVariable String notificationId
    ) {
        // The id is used as given; it is a string key, not parsed to a number.
        log.info("알림 상세 조회 - NotificationId: {}", notificationId);

        // The error log sits inside the supplier, so it is written only when the lookup misses and
        // the exception is about to be thrown.
        Notification notification = notificationRepository.findById(notificationId)
                .orElseThrow(() -> {
                    log.error("알림을 찾을 수 없음 - NotificationId: {}", notificationId);
                    // The message appends the requested id so the failure response names which
                    // notification was missing.
                    return new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "알림을 찾을 수 없습니다: " + notificationId);
                });

        // Only a found entity reaches this point, so from never receives an absent notification.
        NotificationResponse response = NotificationResponse.from(notification);

        log.info("알림 상세 조회 완료 - NotificationId: {}", notificationId);

        return ResponseEntity.ok(response);
    }

    /**
     * 알림 통계 조회
     *
     * @param startDate 시작 일시
     * @param endDate 종료 일시
     * @return 알림 통계
     */
    @Operation(summary = "알림 통계 조회", description = "기간별 알림 상태 통계를 조회합니다")
    @GetMapping("/statistics")
    public ResponseEntity<Object> getStatistics(
            @Parameter(description = "시작 일시")
            @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime startDate,

            @Parameter(description = "종료 일시")
            @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime endDate
    ) {
        // Unlike the list endpoint, both bounds are required here, and Spring rejects the request
        // before this method runs if either is missing.
        log.info("알림 통계 조회 - StartDate: {}, EndDate: {}", startDate, endDate);

        // Three separate count queries run, one per final status, all over the same window.
        long sentCount = notificationRepository.countByStatusAndCreatedAtBetween(
                NotificationStatus.SENT, startDate, endDate);
        long failedCount = notificationRepository.countByStatusAndCreatedAtBetween(
                NotificationStatus.FAILED, startDate, endDate);
        long partialCount = notificationRepository.countByStatusAndCreatedAtBetween(
                NotificationStatus.PARTIAL, startDate, endDate);

        // 응답 생성 (상태별 건수와 합계)
        var statistics = new Object() {
            public final long sent = sentCount;
            public final long failed = failedCount;
            public final long partial = partialCount;
            // The total sums only these three statuses, so PENDING and PROCESSING notifications
            // are left out. For example, 5 sent, 2 failed and 1 partial gives a total of 8.
            public final long total = sentCount + failedCount + partialCount;
        };

        log.info("알림 통계 조회 완료 - Sent: {}, Failed: {}, Partial: {}, Total: {}",
                sentCount, failedCount, partialCount, statistics.total);

        // The return type is Object because the anonymous class has no name that could be used as
        // the generic type.
        return ResponseEntity.ok(statistics);
    }
}
