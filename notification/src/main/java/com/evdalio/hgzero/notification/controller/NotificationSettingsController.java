/*
 * Reads and writes one user's notification preferences, keyed by the userId query parameter. When
 * nothing is stored, both endpoints start from a builder-made setting that has only userId set.
 * GET persists that default at once. PUT overwrites every field from the request, then saves once.
 * Both return a SettingsResponse built from the saved entity.
 */
package com.evdalio.hgzero.notification.controller;

import com.evdalio.hgzero.notification.domain.NotificationSetting;
import com.evdalio.hgzero.notification.dto.request.UpdateSettingsRequest;
import com.evdalio.hgzero.notification.dto.response.SettingsResponse;
import com.evdalio.hgzero.notification.repository.NotificationSettingRepository;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Notification Settings Controller
 *
 * 알림 설정 관리를 위한 REST API 컨트롤러
 * - 알림 설정 조회
 * - 알림 설정 업데이트
 */
@Slf4j
@RestController
@RequestMapping("/notifications/settings")
@RequiredArgsConstructor
@Tag(name = "Notification Settings", description = "알림 설정 API")
public class NotificationSettingsController {

    /**
     * This is the only dependency, used for the lookup by userId and for saving.
     */
    private final NotificationSettingRepository settingRepository;

    /**
     * 알림 설정 조회
     *
     * @param userId 사용자 ID
     * @return 알림 설정 정보
     */
    @Operation(summary = "알림 설정 조회", description = "사용자의 알림 설정을 조회합니다")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "조회 성공",
                    content = @Content(schema = @Schema(implementation = SettingsResponse.class))),
            @ApiResponse(responseCode = "404", description = "설정을 찾을 수 없음"),
            @ApiResponse(responseCode = "500", description = "서버 오류")
    })
    @GetMapping
    public ResponseEntity<SettingsResponse> getSettings(
            @Parameter(description = "사용자 ID", required = true)
            @RequestParam String userId
    ) {
        log.info("알림 설정 조회 - UserId: {}", userId);

        // This GET has a write side effect: the first read for an unknown user stores a default
        // row, so later reads find it instead of creating another.
        NotificationSetting setting = settingRepository.findByUserId(userId)
                .orElseGet(() -> {
                    log.info("알림 설정이 없어 기본 설정 생성 - UserId: {}", userId);
                    // 기본 설정 생성 및 저장
                    NotificationSetting defaultSetting = NotificationSetting.builder()
                            .userId(userId)
                            .build();
                    // The instance returned by save is used, so the response reflects the
                    // persisted entity rather than the unsaved builder object.
                    return settingRepository.save(defaultSetting);
                });

        SettingsResponse response = SettingsResponse.from(setting);

        log.info("알림 설정 조회 완료 - UserId: {}", userId);

        return ResponseEntity.ok(response);
    }

    /**
     * 알림 설정 업데이트
     *
     * @param userId 사용자 ID
     * @param request 업데이트 요청 DTO
     * @return 업데이트된 알림 설정 정보
     */
    @Operation(summary = "알림 설정 업데이트", description = "사용자의 알림 설정을 업데이트합니다")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "업데이트 성공",
                    content = @Content(schema = @Schema(implementation = SettingsResponse.class))),
            @ApiResponse(responseCode = "400", description = "잘못된 요청"),
            @ApiResponse(responseCode = "500", description = "서버 오류")
    })
    @PutMapping
    public ResponseEntity<SettingsResponse> updateSettings(
            @Parameter(description = "사용자 ID", required = true)
            @RequestParam String userId,

            @Parameter(description = "업데이트할 설정 정보", required = true)
            @Valid @RequestBody UpdateSettingsRequest request
    ) {
        // No separate create endpoint exists; this PUT updates an existing setting or creates a
        // new one.
        log.info("알림 설정 업데이트 - UserId: {}", userId);

        // 기존 설정 조회 또는 신규 생성
        NotificationSetting setting = settingRepository.findByUserId(userId)
                .orElseGet(() -> {
                    log.info("알림 설정이 없어 신규 생성 - UserId: {}", userId);
                    // The new setting is not saved here. The single save after the field copies
                    // handles both new and existing settings.
                    return NotificationSetting.builder()
                            .userId(userId)
                            .build();
                });

        // 설정 업데이트
        setting.setEmailEnabled(request.getEmailEnabled());
        // Every field is replaced from the request body, so this PUT is a full replacement rather
        // than a partial patch. The @Valid constraints on UpdateSettingsRequest are what check
        // these values before this runs.
        setting.setSmsEnabled(request.getSmsEnabled());
        setting.setPushEnabled(request.getPushEnabled());

        setting.setInvitationEnabled(request.getInvitationEnabled());
        setting.setTodoAssignedEnabled(request.getTodoAssignedEnabled());
        setting.setTodoReminderEnabled(request.getTodoReminderEnabled());
        setting.setMeetingReminderEnabled(request.getMeetingReminderEnabled());
        setting.setMinutesUpdatedEnabled(request.getMinutesUpdatedEnabled());
        setting.setTodoCompletedEnabled(request.getTodoCompletedEnabled());

        // The do-not-disturb flag and its start and end times are stored exactly as sent, in the
        // same request, so the flag and window always change together.
        setting.setDndEnabled(request.getDndEnabled());
        setting.setDndStartTime(request.getDndStartTime());
        setting.setDndEndTime(request.getDndEndTime());

        // 저장
        NotificationSetting savedSetting = settingRepository.save(setting);

        // The response is built from the entity save returned, so it shows what was stored, not
        // just what was requested.
        SettingsResponse response = SettingsResponse.from(savedSetting);

        log.info("알림 설정 업데이트 완료 - UserId: {}", userId);

        // Both new and existing settings return 200 with the same response shape; a newly created
        // setting gets no separate status code.
        return ResponseEntity.ok(response);
    }
}
