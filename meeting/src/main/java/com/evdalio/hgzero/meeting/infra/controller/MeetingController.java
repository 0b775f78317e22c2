/*
 * Exposes the meeting lifecycle as REST endpoints under /api/meetings: scheduling, template
 * selection, starting, ending, lookup, cancellation and invitation. Each handler reads the caller
 * from X-User-* headers, packs path, header and body values into a call on one use-case port, and
 * converts the result into a response DTO wrapped in ApiResponse. Scheduling and starting answer
 * 201 Created, the others 200 OK. No handler catches exceptions, so a failure thrown by a use case
 * propagates to Spring's error handling. Creation always passes no template id, so a template is
 * attached afterwards through the template endpoint.
 */
package com.evdalio.hgzero.meeting.infra.controller;

import com.evdalio.hgzero.common.dto.ApiResponse;
import com.evdalio.hgzero.meeting.biz.usecase.in.meeting.ApplyTemplateUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.meeting.CancelMeetingUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.meeting.CreateMeetingUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.meeting.EndMeetingUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.meeting.GetMeetingUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.meeting.InviteParticipantUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.meeting.StartMeetingUseCase;
import com.evdalio.hgzero.meeting.infra.dto.request.CreateMeetingRequest;
import com.evdalio.hgzero.meeting.infra.dto.request.InviteParticipantRequest;
import com.evdalio.hgzero.meeting.infra.dto.request.SelectTemplateRequest;
import com.evdalio.hgzero.meeting.infra.dto.response.InviteParticipantResponse;
import com.evdalio.hgzero.meeting.infra.dto.response.MeetingEndResponse;
import com.evdalio.hgzero.meeting.infra.dto.response.MeetingResponse;
import com.evdalio.hgzero.meeting.infra.dto.response.SessionResponse;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * Meeting Controller
 *
 * 회의 관리 REST API 엔드포인트
 */
@Slf4j
@Tag(name = "Meeting", description = "회의 관리 API")
@RestController
@RequestMapping("/api/meetings")
@RequiredArgsConstructor
public class MeetingController {

    /**
     * Each handler calls exactly one of these ports; they are injected through the
     * Lombok-generated constructor for final fields.
     */
    private final CreateMeetingUseCase createMeetingUseCase;
    private final StartMeetingUseCase startMeetingUseCase;
    private final EndMeetingUseCase endMeetingUseCase;
    private final GetMeetingUseCase getMeetingUseCase;
    private final CancelMeetingUseCase cancelMeetingUseCase;
    private final InviteParticipantUseCase inviteParticipantUseCase;
    private final ApplyTemplateUseCase applyTemplateUseCase;

    /**
     * Defaults to an empty string when meeting.websocket-base-url is not set, which makes
     * startMeeting derive the WebSocket address from the current request instead. A configured
     * value is used verbatim with the path appended, so a trailing slash in it would produce a
     * double slash.
     */
    @Value("${meeting.websocket-base-url:}")
    private String websocketBaseUrl;

    /**
     * 회의 예약 API
     *
     * @param userId 사용자 ID
     * @param userName 사용자명
     * @param userEmail 사용자 이메일
     * @param request 회의 예약 요청 데이터
     * @return 생성된 회의 정보
     */
    @Operation(
            summary = "회의 예약",
            description = "새로운 회의를 예약하고 참석자를 초대합니다. 회의 정보 저장, 참석자 목록 관리, 초대 이메일 자동 발송, 리마인더 스케줄링을 수행합니다.",
            security = @SecurityRequirement(name = "bearerAuth")
    )
    @PostMapping
    public ResponseEntity<ApiResponse<MeetingResponse>> createMeeting(
            @Parameter(description = "사용자 ID", required = true)
            @RequestHeader("X-User-Id") String userId,
            @Parameter(description = "사용자명", required = true)
            @RequestHeader("X-User-Name") String userName,
            @Parameter(description = "사용자 이메일", required = true)
            @RequestHeader("X-User-Email") String userEmail,
            @Valid @RequestBody CreateMeetingRequest request
    ) {
        // X-User-Name and X-User-Email are declared required, so Spring rejects a request lacking
        // either before this body runs; the caller id is the identity that goes into the command,
        // placed after the location and before the request's participant list.
        log.info("회의 예약 요청 - userId: {}, title: {}", userId, request.getTitle());

        // UseCase 호출
        var meeting = createMeetingUseCase.createMeeting(
                new CreateMeetingUseCase.CreateMeetingCommand(
                        request.getTitle(),
                        request.getPurpose(),
                        request.getAgenda(),
                        request.getStartTime(),
                        request.getEndTime(),
                        request.getLocation(),
                        userId,
                        request.getParticipants(),
                        null  // templateId는 applyTemplate API로 별도 적용
                )
        );

        // DTO 변환 및 Response 생성
        var meetingDTO = com.evdalio.hgzero.meeting.biz.dto.MeetingDTO.from(meeting);
        // The domain meeting is first mapped to MeetingDTO and the response is built from that
        // DTO; getMeeting and applyTemplate use the same two-step conversion.
        MeetingResponse response = MeetingResponse.from(meetingDTO);

        log.info("회의 예약 완료 - userId: {}, meetingId: {}", userId, meeting.getMeetingId());

        // 201 Created signals that a new meeting now exists; the body carries the response inside
        // ApiResponse.success.
        return ResponseEntity
                .status(HttpStatus.CREATED)
                .body(ApiResponse.success(response));
    }

    /**
     * 회의록 템플릿 선택 API
     *
     * @param meetingId 회의 ID
     * @param userId 사용자 ID
     * @param userName 사용자명
     * @param userEmail 사용자 이메일
     * @param request 템플릿 선택 요청 데이터
     * @return 템플릿이 적용된 회의 정보
     */
    @Operation(
            summary = "회의록 템플릿 선택",
            description = "회의에 회의록 템플릿을 적용합니다. 템플릿 유형으로는 일반 회의, 스크럼, 프로젝트 킥오프, 주간 회의가 있으며 섹션 커스터마이징이 가능합니다.",
            security = @SecurityRequirement(name = "bearerAuth")
    )
    @PutMapping("/{meetingId}/template")
    public ResponseEntity<ApiResponse<MeetingResponse>> applyTemplate(
            @Parameter(description = "회의 ID", required = true)
            @PathVariable String meetingId,
            @Parameter(description = "사용자 ID", required = true)
            @RequestHeader("X-User-Id") String userId,
            @Parameter(description = "사용자명", required = true)
            @RequestHeader("X-User-Name") String userName,
            @Parameter(description = "사용자 이메일", required = true)
            @RequestHeader("X-User-Email") String userEmail,
            @Valid @RequestBody SelectTemplateRequest request
    ) {
        // Only the meeting id and the template id reach the use case; the meeting it returns
        // carries the applied template and is converted the same way as in createMeeting.
        log.info("템플릿 적용 요청 - meetingId: {}, templateId: {}", meetingId, request.getTemplateId());

        // UseCase 호출
        var meeting = applyTemplateUseCase.applyTemplate(
                new ApplyTemplateUseCase.ApplyTemplateCommand(
                        meetingId,
                        request.getTemplateId()
                )
        );

        // DTO 변환 및 Response 생성
        var meetingDTO = com.evdalio.hgzero.meeting.biz.dto.MeetingDTO.from(meeting);
        MeetingResponse response = MeetingResponse.from(meetingDTO);

        log.info("템플릿 적용 완료 - meetingId: {}, templateId: {}", meetingId, request.getTemplateId());

        // Template selection changes an existing meeting, so it answers 200 rather than 201.
        return ResponseEntity.ok(ApiResponse.success(response));
    }

    /**
     * 회의 시작 API
     *
     * @param meetingId 회의 ID
     * @param userId 사용자 ID
     * @param userName 사용자명
     * @param userEmail 사용자 이메일
     * @return 생성된 세션 정보
     */
    @Operation(
            summary = "회의 시작",
            description = "예약된 회의를 시작하고 회의록 작성 세션을 생성합니다. 실시간 협업을 위한 WebSocket 세션이 활성화됩니다.",
            security = @SecurityRequirement(name = "bearerAuth")
    )
    @PostMapping("/{meetingId}/start")
    public ResponseEntity<ApiResponse<SessionResponse>> startMeeting(
            @Parameter(description = "회의 ID", required = true)
            @PathVariable String meetingId,
            @Parameter(description = "사용자 ID", required = true)
            @RequestHeader("X-User-Id") String userId,
            @Parameter(description = "사용자명", required = true)
            @RequestHeader("X-User-Name") String userName,
            @Parameter(description = "사용자 이메일", required = true)
            @RequestHeader("X-User-Email") String userEmail
    ) {
        log.info("회의 시작 요청 - meetingId: {}, userId: {}", meetingId, userId);

        // UseCase 호출
        var session = startMeetingUseCase.startMeeting(meetingId);

        // WebSocket URL (설정이 없으면 요청받은 호스트)
        String websocketUrl = (websocketBaseUrl.isEmpty()
                ? ServletUriComponentsBuilder.fromCurrentContextPath().toUriString().replaceFirst("^http", "ws")
                : websocketBaseUrl) + "/ws/minutes/" + session.getMinutesId();

        // Response 생성
        var response = SessionResponse.from(session, websocketUrl);

        // The log reports the session id while the URL is keyed by the minutes id; both come from
        // the same session object.
        log.info("회의 시작 완료 - meetingId: {}, sessionId: {}", meetingId, session.getSessionId());

        // Starting creates a session, hence 201 Created; SessionResponse.from carries the session
        // data together with the computed URL.
        return ResponseEntity
                .status(HttpStatus.CREATED)
                .body(ApiResponse.success(response));
    }

    /**
     * 회의 종료 API
     *
     * @param meetingId 회의 ID
     * @param userId 사용자 ID
     * @param userName 사용자명
     * @param userEmail 사용자 이메일
     * @return 회의 종료 결과
     */
    @Operation(
            summary = "회의 종료",
            description = "진행 중인 회의를 종료하고 AI 분석을 통해 회의록을 생성합니다. 주요 키워드 추출, 안건별 요약, Todo 자동 추출이 수행됩니다.",
            security = @SecurityRequirement(name = "bearerAuth")
    )
    @PostMapping("/{meetingId}/end")
    public ResponseEntity<ApiResponse<MeetingEndResponse>> endMeeting(
            @Parameter(description = "회의 ID", required = true)
            @PathVariable String meetingId,
            @Parameter(description = "사용자 ID", required = true)
            @RequestHeader("X-User-Id") String userId,
            @Parameter(description = "사용자명", required = true)
            @RequestHeader("X-User-Name") String userName,
            @Parameter(description = "사용자 이메일", required = true)
            @RequestHeader("X-User-Email") String userEmail
    ) {
        // The use case's result is mapped straight into MeetingEndResponse without the MeetingDTO
        // step used by the other handlers.
        log.info("회의 종료 요청 - meetingId: {}, userId: {}", meetingId, userId);

        // UseCase 호출
        var response = MeetingEndResponse.from(endMeetingUseCase.endMeeting(meetingId));

        log.info("회의 종료 완료 - meetingId: {}", meetingId);

        return ResponseEntity.ok(ApiResponse.success(response));
    }

    /**
     * 회의 정보 조회 API
     *
     * @param meetingId 회의 ID
     * @param userId 사용자 ID
     * @return 조회된 회의 정보
     */
    @Operation(
            summary = "회의 정보 조회",
            description = "특정 회의의 상세 정보를 조회합니다.",
            security = @SecurityRequirement(name = "bearerAuth")
    )
    @GetMapping("/{meetingId}")
    public ResponseEntity<ApiResponse<MeetingResponse>> getMeeting(
            @Parameter(description = "회의 ID", required = true)
            @PathVariable String meetingId,
            @Parameter(description = "사용자 ID", required = true)
            @RequestHeader("X-User-Id") String userId
    ) {
        // Only X-User-Id is required here; the lookup itself is keyed by meetingId alone and the
        // caller id is not passed on.
        log.info("회의 정보 조회 요청 - meetingId: {}", meetingId);

        // UseCase 호출
        var meeting = getMeetingUseCase.getMeeting(meetingId);

        // DTO 변환 및 Response 생성
        var meetingDTO = com.evdalio.hgzero.meeting.biz.dto.MeetingDTO.from(meeting);
        MeetingResponse response = MeetingResponse.from(meetingDTO);

        log.info("회의 정보 조회 완료 - meetingId: {}", meetingId);

        return ResponseEntity.ok(ApiResponse.success(response));
    }

    /**
     * 회의 취소 API
     *
     * @param meetingId 회의 ID
     * @param userId 사용자 ID
     * @return 데이터 없는 성공 응답
     */
    @Operation(
            summary = "회의 취소",
            description = "예약된 회의를 취소합니다.",
            security = @SecurityRequirement(name = "bearerAuth")
    )
    @DeleteMapping("/{meetingId}")
    public ResponseEntity<ApiResponse<Void>> cancelMeeting(
            @Parameter(description = "회의 ID", required = true)
            @PathVariable String meetingId,
            @Parameter(description = "사용자 ID", required = true)
            @RequestHeader("X-User-Id") String userId
    ) {
        // Unlike the other lifecycle calls, cancellation hands the caller's id to the use case
        // together with the meeting id.
        log.info("회의 취소 요청 - meetingId: {}, userId: {}", meetingId, userId);

        // UseCase 호출
        cancelMeetingUseCase.cancelMeeting(meetingId, userId);

        log.info("회의 취소 완료 - meetingId: {}", meetingId);

        // ApiResponse.success(null) yields a 200 response whose data part is null.
        return ResponseEntity.ok(ApiResponse.success(null));
    }

    /**
     * 회의 참석자 초대 API
     *
     * @param meetingId 회의 ID
     * @param userId 사용자 ID (초대자)
     * @param userName 사용자명 (초대자 이름)
     * @param userEmail 사용자 이메일
     * @param request 참석자 초대 요청 데이터
     * @return 초대 결과
     */
    @Operation(
            summary = "회의 참석자 초대",
            description = "진행 중이거나 예약된 회의에 새로운 참석자를 초대합니다. " +
                          "초대된 참석자에게는 회의록 프론트엔드 URL과 함께 이메일이 발송됩니다.",
            security = @SecurityRequirement(name = "bearerAuth")
    )
    @PostMapping("/{meetingId}/invite")
    public ResponseEntity<ApiResponse<InviteParticipantResponse>> inviteParticipant(
            @Parameter(description = "회의 ID", required = true)
            @PathVariable String meetingId,
            @Parameter(description = "사용자 ID", required = true)
            @RequestHeader("X-User-Id") String userId,
            @Parameter(description = "사용자명", required = true)
            @RequestHeader("X-User-Name") String userName,
            @Parameter(description = "사용자 이메일", required = true)
            @RequestHeader("X-User-Email") String userEmail,
            @Valid @RequestBody InviteParticipantRequest request
    ) {
        // The inviter named to the invitee is the X-User-Name header value, and the link for the
        // invitation is a constant frontend base with the meeting id appended, so meeting m-1
        // yields a link ending in /meeting/m-1.
        log.info("참석자 초대 요청 - meetingId: {}, email: {}, inviter: {}", meetingId, request.getEmail(), userName);

        // 프론트엔드 회의록 URL 생성
        String frontendUrl = "https://meeting.service.example/meeting/" + meetingId;

        // UseCase 호출
        inviteParticipantUseCase.inviteParticipant(
                new InviteParticipantUseCase.InviteParticipantCommand(
                        meetingId,
                        request.getEmail(),
                        userName,  // 초대자 이름 (헤더에서 추출)
                        frontendUrl
                )
        );

        // Response 생성
        var response = InviteParticipantResponse.of(meetingId, request.getEmail());

        // The response only echoes the meeting id and the requested email; it is built from the
        // request, not from anything the use case returns.
        log.info("참석자 초대 완료 - meetingId: {}, email: {}", meetingId, request.getEmail());

        return ResponseEntity.ok(ApiResponse.success(response));
    }
}
