/*
 * Runs the meeting lifecycle through reader and writer ports. Create checks the time range and
 * organizer conflicts, then saves the meeting and its participants. Start moves a SCHEDULED
 * meeting to IN_PROGRESS and opens a session plus a DRAFT minutes built from the applied
 * template's sections. End closes the meeting, finds or creates its minutes, asks the AI gateway
 * for an analysis and returns a summary DTO. Event publishing in create, start and invite is
 * wrapped so that failures are only logged. The meeting cache is keyed by meeting id under the
 * "meeting:" prefix and is evicted after each status change.
 */
package com.evdalio.hgzero.meeting.biz.service;

import com.evdalio.hgzero.common.dto.AiAnalysisDTO;
import com.evdalio.hgzero.common.exception.BusinessException;
import com.evdalio.hgzero.common.exception.ErrorCode;
import com.evdalio.hgzero.meeting.biz.domain.Meeting;
import com.evdalio.hgzero.meeting.biz.domain.MeetingAnalysis;
import com.evdalio.hgzero.meeting.biz.domain.Minutes;
import com.evdalio.hgzero.meeting.biz.domain.MinutesSection;
import com.evdalio.hgzero.meeting.biz.domain.Session;
import com.evdalio.hgzero.meeting.biz.dto.MeetingEndDTO;
import com.evdalio.hgzero.meeting.biz.usecase.in.meeting.ApplyTemplateUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.meeting.CancelMeetingUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.meeting.CreateMeetingUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.meeting.EndMeetingUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.meeting.GetMeetingUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.meeting.InviteParticipantUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.meeting.StartMeetingUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.out.MeetingAnalysisReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.MeetingAnalysisWriter;
import com.evdalio.hgzero.meeting.biz.usecase.out.MeetingReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.MeetingWriter;
import com.evdalio.hgzero.meeting.biz.usecase.out.MinutesReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.MinutesWriter;
import com.evdalio.hgzero.meeting.biz.usecase.out.ParticipantReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.ParticipantWriter;
import com.evdalio.hgzero.meeting.biz.usecase.out.SessionReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.SessionWriter;
import com.evdalio.hgzero.meeting.infra.cache.CacheService;
import com.evdalio.hgzero.meeting.infra.event.dto.MeetingStartedEvent;
import com.evdalio.hgzero.meeting.infra.event.dto.NotificationRequestEvent;
import com.evdalio.hgzero.meeting.infra.event.publisher.EventPublisher;
import com.evdalio.hgzero.meeting.infra.gateway.AiServiceGateway;

import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 회의 서비스
 * 회의 생성, 시작, 종료, 취소 등의 비즈니스 로직 처리
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class MeetingService implements CreateMeetingUseCase, StartMeetingUseCase,
                                        EndMeetingUseCase, CancelMeetingUseCase, GetMeetingUseCase,
                                        InviteParticipantUseCase, ApplyTemplateUseCase {

    /**
     * 선택 가능한 템플릿 (SelectTemplateRequest, 템플릿 목록)과 그 섹션 (유형, 제목): 회의 시작 시 회의록 초안의 섹션
     */
    private static final java.util.Map<String, List<List<String>>> TEMPLATE_SECTIONS = java.util.Map.of(
        "general", List.of(List.of("AGENDA", "회의 개요"), List.of("DISCUSSION", "논의 사항"),
            List.of("DECISION", "결정 사항"), List.of("ACTION_ITEM", "액션 아이템")),
        "scrum", List.of(List.of("PROGRESS", "어제 한 일"), List.of("PLAN", "오늘 할 일"), List.of("ISSUE", "블로커/이슈")),
        "kickoff", List.of(List.of("AGENDA", "프로젝트 개요"), List.of("DISCUSSION", "목표 및 범위"),
            List.of("DECISION", "역할 및 책임"), List.of("PLAN", "일정 및 마일스톤")),
        "weekly", List.of(List.of("PROGRESS", "지난주 성과"), List.of("PLAN", "이번주 계획"),
            List.of("DISCUSSION", "주요 이슈"), List.of("ACTION_ITEM", "다음 액션")));

    private final MeetingReader meetingReader;
    private final MeetingWriter meetingWriter;
    private final SessionReader sessionReader;
    private final SessionWriter sessionWriter;
    private final MinutesReader minutesReader;
    private final MinutesWriter minutesWriter;
    private final MeetingAnalysisReader meetingAnalysisReader;
    private final MeetingAnalysisWriter meetingAnalysisWriter;
    private final CacheService cacheService;
    private final EventPublisher eventPublisher;
    private final ParticipantWriter participantWriter;
    private final ParticipantReader participantReader;
    private final AiServiceGateway aiServiceGateway;

    /**
     * 회의 생성
     */
    @Override
    @Transactional
    public Meeting createMeeting(CreateMeetingCommand command) {
        log.info("Creating meeting: {}", command.title());

        // 시간 유효성 검증
        if (command.scheduledAt().isAfter(command.endTime()) ||
            command.scheduledAt().isEqual(command.endTime())) {
            // Reached when the start is after or equal to the end, so zero-length meetings are
            // rejected too: 10:00–10:00 fails, while 10:00–10:01 passes.
            log.warn("Invalid meeting time: start={}, end={}",
                    command.scheduledAt(), command.endTime());
            throw new BusinessException(ErrorCode.INVALID_MEETING_TIME);
        }

        // 시간 충돌 확인
        long conflictCount = meetingReader.countConflictingMeetings(
            command.organizerId(),
            command.scheduledAt(),
            command.endTime()
        );

        // Any overlapping meeting of the same organizer blocks creation. What counts as
        // overlapping is decided by countConflictingMeetings.
        if (conflictCount > 0) {
            log.warn("Meeting time conflict detected: organizerId={}, count={}",
                    command.organizerId(), conflictCount);
            throw new BusinessException(ErrorCode.MEETING_TIME_CONFLICT);
        }

        // 회의 생성
        String meetingId = UUID.randomUUID().toString();
        // The command's agenda is stored as the description, and the status starts at SCHEDULED.
        // templateId may be null here; applyTemplate can set it later.
        Meeting meeting = Meeting.builder()
            .meetingId(meetingId)
            .title(command.title())
            .purpose(command.purpose())
            .description(command.agenda())
            .location(command.location())
            .scheduledAt(command.scheduledAt())
            .endTime(command.endTime())
            .status("SCHEDULED")
            .organizerId(command.organizerId())
            .participants(command.participants())
            .templateId(command.templateId())
            .build();

        Meeting savedMeeting = meetingWriter.save(meeting);

        // 참석자 저장
        if (command.participants() != null && !command.participants().isEmpty()) {
            // Skipped for a null or empty list, so a meeting with no invitees writes no
            // participant rows.
            participantWriter.saveParticipants(meetingId, command.participants());
            log.debug("Participants saved: meetingId={}, count={}", meetingId, command.participants().size());
        }

        // 회의 캐싱
        try {
            // A failure to cache is logged at warn level and swallowed, so the already saved
            // meeting is still returned.
            cacheService.cacheMeeting(meetingId, savedMeeting, 600);
            log.debug("Meeting cached: meetingId={}", meetingId);
        } catch (Exception e) {
            log.warn("Failed to cache meeting: meetingId={}", meetingId, e);
        }

        // 이벤트 발행 (회의 초대 이벤트)
        try {
            // The command's participant list, which may be null, is passed as is. The log line
            // below counts a null list as 0. The organizer id fills both organizer arguments.
            eventPublisher.publishMeetingCreated(
                meetingId,
                command.title(),
                command.scheduledAt(),
                command.endTime(),
                command.location(),
                command.participants(),
                command.organizerId(),
                command.organizerId() // organizerName 자리에 주관자 ID 전달
            );
            log.debug("Meeting invitation events published: meetingId={}, participants={}",
                     meetingId, command.participants() != null ? command.participants().size() : 0);
        } catch (Exception e) {
            log.error("Failed to publish meeting invitation events: meetingId={}", meetingId, e);
            // 이벤트 발행 실패는 회의 생성을 실패시키지 않음
        }

        log.info("Meeting created successfully: {}", savedMeeting.getMeetingId());
        return savedMeeting;
    }

    /**
     * 회의 시작
     */
    @Override
    @Transactional
    public Session startMeeting(String meetingId) {
        log.info("Starting meeting: {}", meetingId);

        // 캐시 먼저 확인
        Meeting meeting = cacheService.getCachedMeeting(meetingId, Meeting.class);

        // On a cache miss the meeting is read from the database and the cache is refilled. On a
        // hit the database is not read at all, so the status check below works on the cached copy.
        if (meeting == null) {
            log.debug("Cache miss for meeting: {}", meetingId);

            // 회의 조회 (DB)
            meeting = meetingReader
                    .findById(meetingId)
                    .orElseThrow(() -> {
                        log.error("Meeting not found: {}", meetingId);
                        return new BusinessException(ErrorCode.ENTITY_NOT_FOUND);
                    });

            // 캐시 저장
            try {
                cacheService.cacheMeeting(meetingId, meeting, 600);
            } catch (Exception e) {
                log.warn("Failed to cache meeting: {}", meetingId, e);
            }
        } else {
            log.debug("Cache hit for meeting: {}", meetingId);
        }

        // SCHEDULED 상태 확인
        if (!"SCHEDULED".equals(meeting.getStatus())) {
            // Only SCHEDULED meetings can start. IN_PROGRESS gets its own message, and every other
            // status, such as COMPLETED or CANCELLED, gets the generic one. Both use
            // INVALID_INPUT_VALUE.
            log.warn("Meeting is not in SCHEDULED status: meetingId={}, status={}",
                    meetingId, meeting.getStatus());

            if ("IN_PROGRESS".equals(meeting.getStatus())) {
                throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE, "이미 진행 중인 회의입니다");
            }
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE, "회의 상태가 올바르지 않습니다");
        }

        // 세션 생성
        String sessionId = UUID.randomUUID().toString();
        // The organizer is recorded as the starter because this method receives no caller id.
        Session session = Session.builder()
                .sessionId(sessionId)
                .meetingId(meetingId)
                .startedBy(meeting.getOrganizerId())
                .startedAt(java.time.LocalDateTime.now())
                .status("ACTIVE")
                .build();

        // First save of the session, without a minutesId. It is saved again under the same
        // sessionId once the minutes draft exists.
        Session savedSession = sessionWriter.save(session);
        log.debug("Session created: sessionId={}, meetingId={}", sessionId, meetingId);

        // 회의 상태를 IN_PROGRESS로 변경
        meeting.start();
        // Persists the state set by meeting.start(). The eviction that follows stops later reads
        // from returning the pre-start SCHEDULED copy from the cache.
        meetingWriter.save(meeting);
        log.debug("Meeting status updated to IN_PROGRESS: {}", meetingId);

        // 캐시 evict (상태 변경되었으므로)
        try {
            cacheService.evictCache("meeting:", meetingId);
            log.debug("Meeting cache evicted: {}", meetingId);
        } catch (Exception e) {
            log.warn("Failed to evict meeting cache: {}", meetingId, e);
        }

        // 회의록 초안 자동 생성 (적용된 템플릿의 섹션 포함)
        String minutesId = UUID.randomUUID().toString();
        // A null or unknown templateId gives an empty section list, so the draft starts with no
        // sections. For example, "scrum" gives three entries: PROGRESS, PLAN and ISSUE.
        List<List<String>> templateSections = meeting.getTemplateId() == null ? List.of()
            : TEMPLATE_SECTIONS.getOrDefault(meeting.getTemplateId(), List.of());
        // In each pair, index 0 is the section type and index 1 the title. Content starts as an
        // empty string, and order is the 1-based template position, so scrum's sections get orders
        // 1, 2 and 3.
        List<MinutesSection> sections = java.util.stream.IntStream.range(0, templateSections.size())
            .mapToObj(i -> MinutesSection.builder()
                .sectionId(UUID.randomUUID().toString())
                .minutesId(minutesId)
                .type(templateSections.get(i).get(0))
                .title(templateSections.get(i).get(1))
                .content("")
                .order(i + 1)
                .verified(false)
                .locked(false)
                .build())
            .toList();
        // The draft title is the meeting title plus " - 회의록". Version starts at 1 and status at
        // DRAFT, which Minutes.validateCanConfirm requires before confirmation.
        com.evdalio.hgzero.meeting.biz.domain.Minutes minutesDraft =
            com.evdalio.hgzero.meeting.biz.domain.Minutes.builder()
                .minutesId(minutesId)
                .meetingId(meetingId)
                .title(meeting.getTitle() + " - 회의록")
                .sections(sections)
                .status("DRAFT")
                .version(1)
                .createdBy(meeting.getOrganizerId())
                .createdAt(java.time.LocalDateTime.now())
                .build();

        minutesWriter.save(minutesDraft);
        log.debug("Minutes draft created: minutesId={}, meetingId={}", minutesId, meetingId);

        // 세션에 회의록 ID 연결
        Session updatedSession = Session.builder()
                .sessionId(savedSession.getSessionId())
                .meetingId(savedSession.getMeetingId())
                .minutesId(minutesId)
                .startedBy(savedSession.getStartedBy())
                .startedAt(savedSession.getStartedAt())
                .status(savedSession.getStatus())
                .build();

        // A fresh Session copied from the saved one, with minutesId added, is saved under the same
        // sessionId. This locally built object is what the method returns, not the writer's
        // result.
        sessionWriter.save(updatedSession);

        // 이벤트 발행 (회의 시작 이벤트)
        try {
            // Built after the draft is saved, so the event carries the minutesId of the new draft
            // along with the session id.
            MeetingStartedEvent event = MeetingStartedEvent.builder()
                    .meetingId(meetingId)
                    .sessionId(sessionId)
                    .title(meeting.getTitle())
                    .startTime(meeting.getStartedAt())
                    .organizer(meeting.getOrganizerId())
                    .participants(meeting.getParticipants())
                    .minutesId(minutesId)
                    .eventTime(java.time.LocalDateTime.now())
                    .build();

            eventPublisher.publishMeetingStarted(event);
            log.debug("MeetingStarted event published: meetingId={}, sessionId={}", meetingId, sessionId);
        } catch (Exception e) {
            log.error("Failed to publish MeetingStarted event: meetingId={}", meetingId, e);
            // 이벤트 발행 실패는 회의 시작을 롤백하지 않음
        }

        log.info("Meeting started successfully: meetingId={}, sessionId={}, minutesId={}",
                meetingId, sessionId, minutesId);
        return updatedSession;
    }

    /**
     * 회의 종료
     */
    @Override
    @Transactional
    public MeetingEndDTO endMeeting(String meetingId) {
        log.info("Ending meeting: {}", meetingId);

        // 회의 조회
        log.debug("Searching for meeting with ID: {}", meetingId);
        // Reads straight from the database. Unlike startMeeting, this method never consults the
        // meeting cache.
        Meeting meeting = meetingReader.findById(meetingId)
                .orElseThrow(() -> {
                    log.error("Meeting not found: {}", meetingId);
                    return new BusinessException(ErrorCode.ENTITY_NOT_FOUND,
                                                "회의를 찾을 수 없습니다: " + meetingId);
                });

        log.debug("Found meeting: {}, status: {}", meeting.getTitle(), meeting.getStatus());

        // IN_PROGRESS 또는 SCHEDULED 상태 확인 (SCHEDULED도 종료 가능하도록 허용)
        if (!"SCHEDULED".equals(meeting.getStatus()) &&
            !"IN_PROGRESS".equals(meeting.getStatus())) {
            log.warn("Invalid meeting status for ending: meetingId={}, status={}",
                    meetingId, meeting.getStatus());
            // Any status other than SCHEDULED or IN_PROGRESS, such as COMPLETED or CANCELLED,
            // cannot be ended.
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE,
                    "회의를 종료할 수 없는 상태입니다. 현재 상태: " + meeting.getStatus());
        }

        // 회의 종료 처리 (종료 전 상태 기준으로 회의록 결정)
        boolean wasScheduled = "SCHEDULED".equals(meeting.getStatus());
        meeting.end();
        meetingWriter.save(meeting);
        // This eviction is not wrapped in try/catch as it is in startMeeting, so a cache exception
        // here propagates out of endMeeting.
        cacheService.evictCache("meeting:", meetingId);

        Minutes minutes;

        // SCHEDULED 상태로 바로 종료되는 경우 빈 회의록 생성
        if (wasScheduled) {
            // A meeting ended straight from SCHEDULED never went through startMeeting and so has
            // no draft. An empty one with no sections is created here.
            String minutesId = UUID.randomUUID().toString();
            minutes = Minutes.builder()
                    .minutesId(minutesId)
                    .meetingId(meetingId)
                    .title(meeting.getTitle() + " - 회의록")
                    .sections(List.of())
                    .status("DRAFT")
                    .version(1)
                    .createdBy(meeting.getOrganizerId())
                    .createdAt(java.time.LocalDateTime.now())
                    .build();
            minutesWriter.save(minutes);
            log.info("Empty minutes created for SCHEDULED meeting: meetingId={}, minutesId={}", meetingId, minutesId);
        } else {
            // 최신 회의록 조회
            log.debug("Searching for existing minutes for meeting: {}", meetingId);
            // IN_PROGRESS meetings depend on the draft that startMeeting created. If none is
            // found, the call fails with ENTITY_NOT_FOUND.
            minutes = minutesReader.findLatestByMeetingId(meetingId)
                    .orElseThrow(() -> {
                        log.error("Minutes not found for meeting: {}", meetingId);
                        return new BusinessException(ErrorCode.ENTITY_NOT_FOUND,
                                                    "회의록을 찾을 수 없습니다: " + meetingId);
                    });
            log.debug("Found minutes: {}", minutes.getTitle());
        }
        // Evicts the minutes detail cache for whichever minutes was chosen, new or existing.
        cacheService.evictCacheMinutesDetail(minutes.getMinutesId());

        // AI 분석 결과 생성
        MeetingAnalysis analysis = performAIAnalysis(meeting, minutes);

        // 분석 결과 저장
        meetingAnalysisWriter.save(analysis);

        // DTO 생성
        MeetingEndDTO result = buildMeetingEndDTO(meeting, analysis);

        log.info("Meeting ended successfully: {}", meetingId);
        return result;
    }

    /**
     * AI 분석 결과 생성: 회의록 섹션을 AI 서비스로 분석 (AI 서비스가 응답하지 않으면 섹션 내용만)
     */
    private MeetingAnalysis performAIAnalysis(Meeting meeting, Minutes minutes) {
        log.info("Performing AI analysis for meeting: {}", meeting.getMeetingId());

        // Sections are sorted by order, with null orders placed last. A null section list is
        // treated as empty.
        List<MinutesSection> sections = minutes.getSections() == null ? List.of() : minutes.getSections().stream()
                .sorted(java.util.Comparator.comparing(MinutesSection::getOrder, java.util.Comparator.nullsLast(Integer::compare)))
                .toList();
        // The gateway input is a title line, then for each section a blank line, "안건: " with the
        // section title, and the content (null becomes empty).
        StringBuilder content = new StringBuilder("제목: " + minutes.getTitle() + "\n");
        sections.forEach(section -> content.append("\n안건: ").append(section.getTitle()).append("\n")
                .append(section.getContent() != null ? section.getContent() : "").append("\n"));
        // An empty Optional from the gateway leaves result null. Every list below then defaults to
        // empty, and the analysis is still built.
        AiAnalysisDTO.AnalysisResult result = aiServiceGateway.getAiAnalysis(minutes.getMinutesId(), content.toString())
                .map(AiAnalysisDTO::getResult).orElse(null);

        // Each keyword gets a leading '#', so "budget" becomes "#budget".
        List<String> keywords = result != null && result.getKeywords() != null
                ? result.getKeywords().stream().map(keyword -> "#" + keyword).toList() : List.of();
        List<String> decisions = result != null && result.getDecisions() != null
                ? result.getDecisions().stream().map(AiAnalysisDTO.Decision::getContent).toList() : List.of();
        // Only key points whose category is exactly "ACTION" become action items.
        List<String> actions = result != null && result.getKeyPoints() != null
                ? result.getKeyPoints().stream().filter(point -> "ACTION".equals(point.getCategory()))
                    .map(AiAnalysisDTO.KeyPoint::getContent).toList() : List.of();

        // Sections with null or blank content are dropped, so agendaCount counts only sections
        // with text. The short summary is the text up to the first sentence end followed by
        // whitespace: "A done. B next." gives "A done.", and text without such punctuation is kept
        // whole. A decision or action is attached to a section only when the section content
        // contains that exact string, so one AI item can match several sections or none.
        List<MeetingAnalysis.AgendaAnalysis> agendaAnalyses = sections.stream()
                .filter(section -> section.getContent() != null && !section.getContent().isBlank())
                .map(section -> MeetingAnalysis.AgendaAnalysis.builder()
                        .agendaId(section.getSectionId())
                        .title(section.getTitle())
                        .aiSummaryShort(section.getContent().split("(?<=[.!?])\\s+")[0])
                        .discussion(section.getContent())
                        .decisions(decisions.stream().filter(section.getContent()::contains).toList())
                        .pending(List.of())
                        .extractedTodos(actions.stream().filter(section.getContent()::contains).toList())
                        .build())
                .toList();

        // completedAt and createdAt both take the current time. Status is COMPLETED even when the
        // AI call returned nothing.
        return MeetingAnalysis.builder()
                .analysisId(UUID.randomUUID().toString())
                .meetingId(meeting.getMeetingId())
                .minutesId(minutes.getMinutesId())
                .keywords(keywords)
                .agendaAnalyses(agendaAnalyses)
                .status("COMPLETED")
                .completedAt(java.time.LocalDateTime.now())
                .createdAt(java.time.LocalDateTime.now())
                .build();
    }

    /**
     * MeetingEndDTO 생성
     */
    private MeetingEndDTO buildMeetingEndDTO(Meeting meeting, MeetingAnalysis analysis) {
        // 회의 시간 (시작 시각 ~ 종료 시각)
        LocalDateTime startedAt = meeting.getStartedAt() != null ? meeting.getStartedAt() : meeting.getScheduledAt();
        // Falls back to scheduledAt when the meeting never started. Negative spans are clamped to
        // 0, and toMinutes truncates, so 10:00 to 10:59:59 gives 59.
        int durationMinutes = (int) Math.max(0, java.time.Duration.between(startedAt, meeting.getEndedAt()).toMinutes());

        // 할 일 개수 계산
        int totalTodos = analysis.getAgendaAnalyses().stream()
                .mapToInt(agenda -> agenda.getExtractedTodos().size())
                .sum();

        // 안건별 요약 DTO 생성
        List<MeetingEndDTO.AgendaSummaryDTO> agendaSummaries = analysis.getAgendaAnalyses().stream()
                .map(agenda -> MeetingEndDTO.AgendaSummaryDTO.builder()
                        .title(agenda.getTitle())
                        .aiSummaryShort(agenda.getAiSummaryShort())
                        .details(MeetingEndDTO.AgendaDetailsDTO.builder()
                                .discussion(agenda.getDiscussion())
                                .decisions(agenda.getDecisions())
                                .pending(agenda.getPending())
                                .build())
                        .todos(agenda.getExtractedTodos().stream()
                                .map(todo -> MeetingEndDTO.TodoSummaryDTO.builder()
                                        .title(todo)
                                        .build())
                                .toList())
                        .build())
                .toList();

        return MeetingEndDTO.builder()
                .title(meeting.getTitle())
                .participantCount(meeting.getParticipants() != null ? meeting.getParticipants().size() : 0)
                .durationMinutes(durationMinutes)
                .agendaCount(analysis.getAgendaAnalyses().size())
                .todoCount(totalTodos)
                .keywords(analysis.getKeywords())
                .agendaSummaries(agendaSummaries)
                .build();
    }

    /**
     * 템플릿 적용
     */
    @Override
    @Transactional
    public Meeting applyTemplate(ApplyTemplateCommand command) {
        Meeting meeting = meetingReader.findById(command.meetingId())
            .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));

        // Only COMPLETED and CANCELLED are rejected. Within this class the template id is read
        // only by startMeeting when it builds the draft.
        if ("COMPLETED".equals(meeting.getStatus()) || "CANCELLED".equals(meeting.getStatus())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE, "종료되거나 취소된 회의에는 템플릿을 적용할 수 없습니다");
        }
        // Only the four keys of TEMPLATE_SECTIONS are accepted: general, scrum, kickoff and
        // weekly. Matching is exact and case-sensitive.
        if (!TEMPLATE_SECTIONS.containsKey(command.templateId())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE, "알 수 없는 템플릿입니다: " + command.templateId());
        }

        meeting.applyTemplate(command.templateId());
        Meeting updatedMeeting = meetingWriter.save(meeting);
        cacheService.evictCache("meeting:", command.meetingId());
        return updatedMeeting;
    }

    /**
     * 회의 취소
     */
    @Override
    @Transactional
    public Meeting cancelMeeting(String meetingId, String userId) {
        log.info("Canceling meeting: {}", meetingId);

        Meeting meeting = meetingReader.findById(meetingId)
            .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));

        // The ownership check runs before the status check, so a non-organizer gets ACCESS_DENIED
        // even for a completed meeting.
        if (!meeting.getOrganizerId().equals(userId)) {
            throw new BusinessException(ErrorCode.ACCESS_DENIED);
        }

        if ("COMPLETED".equals(meeting.getStatus()) ||
            "CANCELLED".equals(meeting.getStatus())) {
            // SCHEDULED and IN_PROGRESS meetings can both be cancelled. Sessions and minutes are
            // not touched here.
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }

        meeting.cancel();
        Meeting updatedMeeting = meetingWriter.save(meeting);
        cacheService.evictCache("meeting:", meetingId);

        log.info("Meeting cancelled successfully: {}", meetingId);
        return updatedMeeting;
    }

    /**
     * 회의 조회
     */
    @Override
    @Transactional(readOnly = true)
    public Meeting getMeeting(String meetingId) {
        log.debug("Getting meeting: {}", meetingId);

        // Reads from the database only. The cache filled by create and start is not consulted.
        return meetingReader.findById(meetingId)
            .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
    }

    /**
     * 주관자의 회의 목록 조회
     */
    @Override
    @Transactional(readOnly = true)
    public List<Meeting> getMeetingsByOrganizer(String organizerId) {
        log.debug("Getting meetings by organizer: {}", organizerId);
        return meetingReader.findByOrganizerId(organizerId);
    }

    /**
     * 상태별 회의 목록 조회
     */
    @Override
    @Transactional(readOnly = true)
    public List<Meeting> getMeetingsByStatus(String status) {
        log.debug("Getting meetings by status: {}", status);
        return meetingReader.findByStatus(status);
    }

    /**
     * 기간별 회의 목록 조회
     */
    @Override
    @Transactional(readOnly = true)
    public List<Meeting> getMeetingsByScheduledTime(LocalDateTime startTime, LocalDateTime endTime) {
        log.debug("Getting meetings by scheduled time: {} ~ {}", startTime, endTime);
        return meetingReader.findByScheduledTimeBetween(startTime, endTime);
    }

    /**
     * 주관자와 상태별 회의 목록 조회
     */
    @Override
    @Transactional(readOnly = true)
    public List<Meeting> getMeetingsByOrganizerAndStatus(String organizerId, String status) {
        log.debug("Getting meetings by organizer: {} and status: {}", organizerId, status);
        return meetingReader.findByOrganizerIdAndStatus(organizerId, status);
    }

    /**
     * 회의 참석자 초대
     */
    @Override
    @Transactional
    public void inviteParticipant(InviteParticipantCommand command) {
        log.info("Inviting participant to meeting: {}, email: {}", command.meetingId(), command.email());

        // 회의 존재 여부 확인
        Meeting meeting = meetingReader.findById(command.meetingId())
            .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));

        // 회의 상태 확인 (완료되거나 취소된 회의는 초대 불가)
        if ("COMPLETED".equals(meeting.getStatus()) ||
            "CANCELLED".equals(meeting.getStatus())) {
            // Invitations to COMPLETED or CANCELLED meetings are rejected before the duplicate
            // check runs.
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }

        // 이메일 중복 확인
        if (participantReader.existsParticipant(command.meetingId(), command.email())) {
            log.warn("Email {} is already a participant of meeting {}", command.email(), command.meetingId());
            // A repeated email is rejected with DUPLICATE_RESOURCE before anything is written.
            throw new BusinessException(ErrorCode.DUPLICATE_RESOURCE);
        }

        // 참석자 저장
        participantWriter.saveParticipant(command.meetingId(), command.email());

        // 이벤트 발행 (알림 요청)
        try {
            // The email fills the recipient's email, id and name fields. Only the participant
            // store was written above; the Meeting object's participant list is not changed. The
            // message embeds the scheduled time in its default string form and the frontend URL
            // from the command.
            NotificationRequestEvent event = NotificationRequestEvent.builder()
                .notificationType("MEETING_INVITATION")
                .recipientEmail(command.email())
                .recipientId(command.email())
                .recipientName(command.email())
                .title("회의 초대")
                .message(String.format("'%s' 회의에 초대되었습니다. 일시: %s, 장소: %s, 참여 링크: %s",
                    meeting.getTitle(),
                    meeting.getScheduledAt(),
                    meeting.getLocation(),
                    command.frontendUrl()))
                .templateData(NotificationRequestEvent.meetingData(meeting.getTitle(), meeting.getScheduledAt(),
                    meeting.getEndTime(), meeting.getLocation(), command.inviterName()))
                .relatedEntityId(command.meetingId())
                .relatedEntityType("MEETING")
                .requestedBy(meeting.getOrganizerId())
                .requestedByName(command.inviterName())
                .eventTime(LocalDateTime.now())
                .build();

            eventPublisher.publishNotificationRequest(event);
            log.info("Meeting invitation event published for email: {}, meetingId: {}", command.email(), command.meetingId());
        } catch (Exception e) {
            // Logged and swallowed, so the participant row saved above stays and the invitation
            // still succeeds.
            log.error("Failed to publish meeting invitation event: meetingId={}, email={}", command.meetingId(), command.email(), e);
            // 이벤트 발행 실패는 초대를 실패시키지 않음
        }

        log.info("Participant invited successfully: {} to meeting {}", command.email(), command.meetingId());
    }
}
