package com.evdalio.hgzero.meeting.infra.controller;

import com.evdalio.hgzero.common.dto.ApiResponse;
import com.evdalio.hgzero.common.exception.BusinessException;
import com.evdalio.hgzero.meeting.biz.domain.Meeting;
import com.evdalio.hgzero.meeting.biz.domain.Minutes;
import com.evdalio.hgzero.meeting.biz.domain.MinutesSection;
import com.evdalio.hgzero.meeting.biz.domain.Todo;
import com.evdalio.hgzero.common.dto.AiAnalysisDTO;
import com.evdalio.hgzero.meeting.biz.dto.MinutesDTO;
import com.evdalio.hgzero.meeting.biz.service.MeetingService;
import com.evdalio.hgzero.meeting.biz.service.MinutesSectionService;
import com.evdalio.hgzero.meeting.biz.service.MinutesService;
import com.evdalio.hgzero.meeting.biz.service.TodoService;
import com.evdalio.hgzero.meeting.infra.cache.CacheService;
import com.evdalio.hgzero.meeting.infra.dto.request.UpdateMinutesRequest;
import com.evdalio.hgzero.meeting.infra.dto.response.MinutesDetailResponse;
import com.evdalio.hgzero.meeting.infra.dto.response.MinutesListResponse;
import com.evdalio.hgzero.common.event.MinutesAnalysisRequestEvent;
import com.evdalio.hgzero.meeting.infra.event.publisher.EventPublisher;
import com.evdalio.hgzero.meeting.infra.gateway.AiServiceGateway;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 회의록 관리 REST API 컨트롤러
 * 
 * 회의록 목록 조회, 상세 조회, 수정, 확정, 섹션 관리 기능을 제공합니다.
 */
@RestController
@RequestMapping("/api/meetings/minutes")
@RequiredArgsConstructor
@Slf4j
@Tag(name = "Minutes", description = "회의록 관리 API")
public class MinutesController {

    private final MinutesService minutesService;
    private final MinutesSectionService minutesSectionService;
    private final CacheService cacheService;
    private final EventPublisher eventPublisher;
    private final MeetingService meetingService;
    private final TodoService todoService;
    private final AiServiceGateway aiServiceGateway;

    /**
     * 회의록 목록 조회
     * 
     * 사용자가 참여했던 회의의 회의록 목록을 조회합니다.
     */
    @GetMapping
    @Operation(summary = "회의록 목록 조회", description = "사용자의 회의록 목록을 조회합니다")
    @ApiResponses(value = {
        @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "200", description = "조회 성공"),
        @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "400", description = "잘못된 요청"),
        @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "401", description = "인증 실패")
    })
    public ResponseEntity<ApiResponse<MinutesListResponse>> getMinutesList(
            @RequestHeader("X-User-Id") String userId,
            @RequestHeader("X-User-Name") String userName,
            @Parameter(description = "페이지 번호 (0부터 시작)") @RequestParam(defaultValue = "0") int page,
            @Parameter(description = "페이지 크기") @RequestParam(defaultValue = "10") int size,
            @Parameter(description = "정렬 기준 (modified, meeting, title)") @RequestParam(defaultValue = "modified") String sortBy,
            @Parameter(description = "정렬 방향 (asc, desc)") @RequestParam(defaultValue = "desc") String sortDir,
            @Parameter(description = "상태 필터 (all, draft, complete)") @RequestParam(defaultValue = "all") String status,
            @Parameter(description = "참여 유형 (attended, created)") @RequestParam(required = false) String participationType,
            @Parameter(description = "검색 키워드") @RequestParam(required = false) String search) {

        // Sorting, filtering and paging all happen in this controller: the service returns every
        // minutes entry for the user in the requested order, each is converted to a list item,
        // filtered by status and search text, and then one page is cut out of the filtered list.
        log.info("회의록 목록 조회 요청 - userId: {}, page: {}, size: {}, status: {}, participationType: {}, search: {}",
                userId, page, size, status, participationType, search);

        try {
            // 정렬 옵션 설정
            Sort sort = createSort(sortBy, sortDir);
            // pageable serves only for its offset further down; the service is called with page 0
            // and Integer.MAX_VALUE so the filters see the whole list before paging.
            // PageRequest.of rejects a negative page or a size below 1, and that exception reaches
            // the catch below as a 400.
            Pageable pageable = PageRequest.of(page, size, sort);

            // 실제 회의록 데이터 조회 (필터링 후 페이징하도록 전체 목록)
            Page<MinutesDTO> minutesPage = minutesService.getMinutesListByUserId(userId, PageRequest.of(0, Integer.MAX_VALUE, sort));
            
            // MinutesItem으로 변환
            List<MinutesListResponse.MinutesItem> minutesList = minutesPage.getContent().stream()
                    .map(this::convertToMinutesItem)
                    .collect(Collectors.toList());
            
            // 상태 및 검색어 필터링
            List<MinutesListResponse.MinutesItem> filteredMinutes = minutesList.stream()
                    .filter(item -> filterByStatus(item, status))
                    .filter(item -> filterBySearch(item, search))
                    .collect(Collectors.toList());
            // Both bounds are clamped to the filtered size, so a page past the end yields an empty
            // list instead of an exception. With 23 matches, page 1 and size 10 give offset 10 and
            // subList(10, 20); page 3 gives offset 30, clamped to subList(23, 23), which is empty.
            int filteredCount = filteredMinutes.size();
            filteredMinutes = filteredMinutes.subList((int) Math.min(pageable.getOffset(), filteredCount),
                    (int) Math.min(pageable.getOffset() + size, filteredCount));

            // 실제 통계 계산
            MinutesListResponse.Statistics stats = calculateRealStatistics(userId, participationType);

            // totalCount is the filtered count, not the user's total, and totalPages rounds up by
            // integer division: 23 matches with size 10 give (23 + 9) / 10 = 3 pages, and 0
            // matches give 0 pages.
            MinutesListResponse response = MinutesListResponse.builder()
                    .minutesList(filteredMinutes)
                    .totalCount(filteredCount)
                    .currentPage(page)
                    .totalPages((filteredCount + size - 1) / size)
                    .statistics(stats)
                    .build();

            // The first count logged is the service's unfiltered total, the second the size of the
            // returned page.
            log.info("회의록 목록 조회 성공 - userId: {}, total: {}, filtered: {}", userId, minutesPage.getTotalElements(), filteredMinutes.size());
            return ResponseEntity.ok(ApiResponse.success(response));

        } catch (Exception e) {
            // Any failure in sorting, fetching, filtering or paging is logged with its stack trace
            // and turned into a 400 with a generic message; the cause is not sent to the client.
            log.error("회의록 목록 조회 실패 - userId: {}", userId, e);
            return ResponseEntity.badRequest()
                    .body(ApiResponse.errorWithType("회의록 목록 조회에 실패했습니다"));
        }
    }

    /**
     * 회의록 상세 조회
     * 
     * 회의록의 상세 정보를 조회합니다.
     */
    @GetMapping("/{minutesId}")
    @Operation(summary = "회의록 상세 조회", description = "회의록 상세 정보를 조회합니다")
    public ResponseEntity<ApiResponse<MinutesDetailResponse>> getMinutesDetail(
            @RequestHeader("X-User-Id") String userId,
            @RequestHeader("X-User-Name") String userName,
            @RequestHeader(value = "X-User-Email", required = false) String userEmail,
            @Parameter(description = "회의록 ID") @PathVariable String minutesId) {

        // Permission is checked first, then the detail cache; on a miss the response is built from
        // stored data, enriched with AI analysis and cached.
        log.info("회의록 상세 조회 요청 - userId: {}, minutesId: {}", userId, minutesId);

        try {
            // 회의록 작성자, 회의 주최자와 참석자만 조회
            MinutesDTO owner = minutesService.getMinutesById(minutesId);
            // Access is allowed when the X-User-Id value equals the minutes' creator or the
            // meeting's organizer, or when the meeting's participant list contains the
            // X-User-Email value, so participants are matched by email rather than by id.
            Meeting ownerMeeting = meetingService.getMeeting(owner.getMeetingId());
            if (!userId.equals(owner.getCreatedBy()) && !userId.equals(ownerMeeting.getOrganizerId())
                    && !ownerMeeting.getParticipants().contains(userEmail)) {
                // The refusal is returned before any cache lookup, so a cached detail is never
                // handed to a caller who fails this check.
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(ApiResponse.errorWithType("회의록 조회 권한이 없습니다"));
            }

            // 캐시에서 먼저 확인
            MinutesDetailResponse cachedResponse = cacheService.getCachedMinutesDetail(minutesId);
            // A hit returns the stored response as is, with whatever AI data it had when cached;
            // no AI lookup or analysis request happens on this path.
            if (cachedResponse != null) {
                log.debug("회의록 상세 캐시 히트 - minutesId: {}", minutesId);
                return ResponseEntity.ok(ApiResponse.success(cachedResponse));
            }

            // 실제 회의록 데이터 조회
            MinutesDTO minutesDTO = minutesService.getMinutesById(minutesId);
            // The response is built from stored data and then passed through
            // enhanceWithAiAnalysis; whatever comes back, with or without AI results, is cached
            // below, so later requests are served from the cache until a write endpoint replaces
            // or evicts the entry.
            MinutesDetailResponse response = convertToMinutesDetailResponse(minutesDTO);
            
            // AI 분석 결과로 대시보드 정보 업데이트
            response = enhanceWithAiAnalysis(response, minutesDTO, userId, userName);
            
            // 캐시에 저장
            cacheService.cacheMinutesDetail(minutesId, response);

            log.info("회의록 상세 조회 성공 - minutesId: {}", minutesId);
            return ResponseEntity.ok(ApiResponse.success(response));

        } catch (Exception e) {
            // Any exception from the lookups, the permission data or the conversion ends here as a
            // 400, whatever its cause.
            log.error("회의록 상세 조회 실패 - minutesId: {}", minutesId, e);
            return ResponseEntity.badRequest()
                    .body(ApiResponse.errorWithType("회의록 상세 조회에 실패했습니다"));
        }
    }

    /**
     * 회의록 수정
     * 
     * 회의록 제목과 메모를 수정합니다.
     */
    @PatchMapping("/{minutesId}")
    @Operation(summary = "회의록 수정", description = "회의록 제목과 메모를 수정합니다")
    public ResponseEntity<ApiResponse<MinutesDetailResponse>> updateMinutes(
            @RequestHeader("X-User-Id") String userId,
            @RequestHeader("X-User-Name") String userName,
            @Parameter(description = "회의록 ID") @PathVariable String minutesId,
            @Valid @RequestBody UpdateMinutesRequest request) {

        // The update is saved first and the response is rebuilt from the updated record; nothing
        // is written to the detail cache here.
        log.info("회의록 수정 요청 - userId: {}, minutesId: {}, title: {}", userId, minutesId, request.getTitle());

        try {
            // 회의록 수정 처리
            MinutesDTO updatedMinutes = minutesService.updateMinutes(minutesId, request.getTitle(), request.getMemo(), userId);
            // The cached AI analysis is dropped before the response is built, so the cache read in
            // getRelatedMinutesFromAI comes back empty for this response and related minutes
            // appear only if the gateway returns an analysis that updateDashboardWithAiAnalysis
            // applies.
            cacheService.evictAiAnalysisCache(minutesId);
            
            // 응답 데이터 변환
            MinutesDetailResponse response = convertToMinutesDetailResponse(updatedMinutes);
            // As in the detail view, a missing analysis triggers an analysis request event for the
            // edited content.
            response = enhanceWithAiAnalysis(response, updatedMinutes, userId, userName);

            // 캐시 무효화
            cacheService.evictCacheMinutesDetail(minutesId);
            // The detail entry is evicted rather than refreshed, so the next detail request
            // rebuilds it; only the editing user's list entry is evicted, keyed by userId.
            cacheService.evictCacheMinutesList(userId);

            // The version logged is the one returned by updateMinutes after the save.
            log.info("회의록 수정 성공 - minutesId: {}, version: {}", minutesId, updatedMinutes.getVersion());
            return ResponseEntity.ok(ApiResponse.success(response));

        } catch (Exception e) {
            log.error("회의록 수정 실패 - minutesId: {}", minutesId, e);
            return ResponseEntity.badRequest()
                    .body(ApiResponse.errorWithType("회의록 수정에 실패했습니다"));
        }
    }

    /**
     * 회의록 확정
     * 
     * 회의록을 확정 상태로 변경합니다.
     */
    @PostMapping("/{minutesId}/finalize")
    @Operation(summary = "회의록 확정", description = "회의록을 확정 상태로 변경합니다")
    public ResponseEntity<ApiResponse<MinutesDetailResponse>> finalizeMinutes(
            @RequestHeader("X-User-Id") String userId,
            @RequestHeader("X-User-Name") String userName,
            @Parameter(description = "회의록 ID") @PathVariable String minutesId) {

        // Finalizing runs in the service first; building, caching, list eviction and the finalized
        // event follow only when that call returns.
        log.info("회의록 확정 요청 - userId: {}, minutesId: {}", userId, minutesId);

        try {
            // 회의록 확정 처리
            MinutesDTO finalizedMinutes = minutesService.finalizeMinutesDTO(minutesId, userId);
            
            // 응답 데이터 변환 및 캐시 저장
            MinutesDetailResponse response = convertToMinutesDetailResponse(finalizedMinutes);
            // The finalized response is enhanced before caching so the stored detail already
            // contains any AI dashboard data; the event that follows takes its title from the
            // finalized minutes.
            response = enhanceWithAiAnalysis(response, finalizedMinutes, userId, userName);
            
            // 캐시에 확정된 결과 저장 (오류가 발생해도 계속 진행)
            try {
                // The cache write has its own try so a cache failure neither fails the request nor
                // skips the list eviction and event publishing that come after it.
                cacheService.cacheMinutesDetail(minutesId, response);
                log.debug("캐시에 확정된 회의록 저장 완료 - minutesId: {}", minutesId);
            } catch (Exception cacheEx) {
                log.warn("회의록 캐시 저장 실패 - minutesId: {}", minutesId, cacheEx);
                // 캐시 실패해도 API 응답은 정상 처리
            }
            
            // 캐시 무효화
            cacheService.evictCacheMinutesList(userId);
            
            // 회의록 확정 이벤트 발행
            eventPublisher.publishMinutesFinalized(minutesId, finalizedMinutes.getTitle(), userId, userName);

            log.info("회의록 확정 성공 - minutesId: {}", minutesId);
            return ResponseEntity.ok(ApiResponse.success(response));

        } catch (BusinessException e) {
            // BusinessException carries an error code whose HTTP status is sent back; this catch
            // must stay before the generic one, since Java rejects a subclass catch placed after
            // its superclass.
            log.error("회의록 확정 비즈니스 오류 - minutesId: {}, error: {}", minutesId, e.getMessage());
            
            // 비즈니스 예외인 경우 적절한 HTTP 상태 코드 반환
            return ResponseEntity.status(e.getErrorCode().getHttpStatus())
                    .body(ApiResponse.errorWithType(e.getMessage()));
        } catch (Exception e) {
            // Other exceptions end as a 400, including ones thrown after the service has already
            // finalized, such as from list eviction or event publishing.
            log.error("회의록 확정 실패 - minutesId: {}", minutesId, e);
            return ResponseEntity.badRequest()
                    .body(ApiResponse.errorWithType("회의록 확정에 실패했습니다"));
        }
    }

    /**
     * 섹션 검증 완료
     * 
     * 회의록 섹션 검증을 완료합니다.
     */
    @PostMapping("/{minutesId}/sections/{sectionId}/verify")
    @Operation(summary = "섹션 검증 완료", description = "회의록 섹션 검증을 완료합니다")
    public ResponseEntity<ApiResponse<String>> verifySectionComplete(
            @RequestHeader("X-User-Id") String userId,
            @RequestHeader("X-User-Name") String userName,
            @Parameter(description = "회의록 ID") @PathVariable String minutesId,
            @Parameter(description = "섹션 ID") @PathVariable String sectionId) {

        // The section service receives only sectionId and the caller's id; minutesId from the path
        // is used solely as the key of the detail cache entry evicted afterwards.
        log.info("섹션 검증 완료 요청 - userId: {}, minutesId: {}, sectionId: {}", userId, minutesId, sectionId);

        try {
            // 섹션 검증 처리
            minutesSectionService.verifySectionComplete(sectionId, userId);

            // 캐시 무효화
            cacheService.evictCacheMinutesDetail(minutesId);

            // Eviction follows a successful verification, so the next detail request rebuilds the
            // agendas with the new verified flag.
            log.info("섹션 검증 완료 성공 - sectionId: {}", sectionId);
            return ResponseEntity.ok(ApiResponse.success("섹션 검증이 완료되었습니다"));

        } catch (Exception e) {
            // Failures, whatever their cause, answer 400 with a constant message and skip the
            // eviction.
            log.error("섹션 검증 완료 실패 - sectionId: {}", sectionId, e);
            return ResponseEntity.badRequest()
                    .body(ApiResponse.errorWithType("섹션 검증 완료에 실패했습니다"));
        }
    }

    /**
     * 섹션 잠금
     * 
     * 회의록 섹션을 잠금합니다.
     */
    @PostMapping("/{minutesId}/sections/{sectionId}/lock")
    @Operation(summary = "섹션 잠금", description = "회의록 섹션을 잠금합니다")
    public ResponseEntity<ApiResponse<String>> lockSection(
            @RequestHeader("X-User-Id") String userId,
            @RequestHeader("X-User-Name") String userName,
            @Parameter(description = "회의록 ID") @PathVariable String minutesId,
            @Parameter(description = "섹션 ID") @PathVariable String sectionId) {

        // Same shape as verification: the lock is applied by sectionId with the caller id, then
        // the detail cache for minutesId is evicted.
        log.info("섹션 잠금 요청 - userId: {}, minutesId: {}, sectionId: {}", userId, minutesId, sectionId);

        try {
            // 섹션 잠금 처리
            minutesSectionService.lockSection(sectionId, userId);

            // 캐시 무효화
            cacheService.evictCacheMinutesDetail(minutesId);

            log.info("섹션 잠금 성공 - sectionId: {}", sectionId);
            return ResponseEntity.ok(ApiResponse.success("섹션이 잠금되었습니다"));

        } catch (Exception e) {
            log.error("섹션 잠금 실패 - sectionId: {}", sectionId, e);
            return ResponseEntity.badRequest()
                    .body(ApiResponse.errorWithType("섹션 잠금에 실패했습니다"));
        }
    }

    /**
     * 섹션 잠금 해제
     * 
     * 회의록 섹션 잠금을 해제합니다.
     */
    @DeleteMapping("/{minutesId}/sections/{sectionId}/lock")
    @Operation(summary = "섹션 잠금 해제", description = "회의록 섹션 잠금을 해제합니다")
    public ResponseEntity<ApiResponse<String>> unlockSection(
            @RequestHeader("X-User-Id") String userId,
            @RequestHeader("X-User-Name") String userName,
            @Parameter(description = "회의록 ID") @PathVariable String minutesId,
            @Parameter(description = "섹션 ID") @PathVariable String sectionId) {

        // Unlocking mirrors lockSection on the same path with DELETE; the detail cache is evicted
        // only after the service call returns.
        log.info("섹션 잠금 해제 요청 - userId: {}, minutesId: {}, sectionId: {}", userId, minutesId, sectionId);

        try {
            // 섹션 잠금 해제 처리
            minutesSectionService.unlockSection(sectionId, userId);

            // 캐시 무효화
            cacheService.evictCacheMinutesDetail(minutesId);

            log.info("섹션 잠금 해제 성공 - sectionId: {}", sectionId);
            return ResponseEntity.ok(ApiResponse.success("섹션 잠금이 해제되었습니다"));

        } catch (Exception e) {
            // An exception from the service skips the cache eviction and answers 400.
            log.error("섹션 잠금 해제 실패 - sectionId: {}", sectionId, e);
            return ResponseEntity.badRequest()
                    .body(ApiResponse.errorWithType("섹션 잠금 해제에 실패했습니다"));
        }
    }

    // === Helper Methods ===

    /**
     * 정렬 기준을 기반으로 Sort 객체를 생성합니다
     */
    private Sort createSort(String sortBy, String sortDir) {
        // Only "asc" in any letter case sorts ascending; every other value, including a typo,
        // sorts descending.
        Sort.Direction direction = "asc".equalsIgnoreCase(sortDir) ? 
                Sort.Direction.ASC : Sort.Direction.DESC;
        
        // "title" sorts by title, "meeting" by createdAt and "modified" by lastModifiedAt; any
        // other key falls back to lastModifiedAt, so sortBy=foo with sortDir=ASC gives ascending
        // lastModifiedAt.
        return switch (sortBy) {
            case "title" -> Sort.by(direction, "title");
            case "meeting" -> Sort.by(direction, "createdAt");
            case "modified" -> Sort.by(direction, "lastModifiedAt");
            default -> Sort.by(direction, "lastModifiedAt");
        };
    }

    /**
     * 실제 통계 계산
     */
    private MinutesListResponse.Statistics calculateRealStatistics(String userId, String participationType) {
        // Statistics cover every minutes entry returned by getMinutesByCreator for the user,
        // independent of the page, status and search filters applied to the list.
        try {
            // 해당 사용자의 회의록 목록 조회
            List<Minutes> allMinutes = minutesService.getMinutesByCreator(userId);
            
            // 전체 회의록 수
            long totalCount = allMinutes.size();
            
            // 상태별 개수 계산
            long draftCount = allMinutes.stream()
                    .filter(m -> "DRAFT".equals(m.getStatus()))
                    .count();
            
            // Entries whose status is neither DRAFT nor FINALIZED count only toward totalCount, so
            // totalCount can exceed draftCount plus completeCount.
            long completeCount = allMinutes.stream()
                    .filter(m -> "FINALIZED".equals(m.getStatus()))
                    .count();
            
            return MinutesListResponse.Statistics.builder()
                    .totalCount(totalCount)
                    .draftCount(draftCount)
                    .completeCount(completeCount)
                    .build();
                    
        } catch (Exception e) {
            // A failure yields all-zero statistics instead of failing the whole list request.
            log.warn("통계 계산 실패, 기본값 반환 - userId: {}", userId, e);
            return MinutesListResponse.Statistics.builder()
                    .totalCount(0L)
                    .draftCount(0L)
                    .completeCount(0L)
                    .build();
        }
    }
    
    /**
     * MinutesDTO를 MinutesItem으로 변환
     */
    private MinutesListResponse.MinutesItem convertToMinutesItem(com.evdalio.hgzero.meeting.biz.dto.MinutesDTO minutesDTO) {
        // 완료율 계산
        int completionRate = minutesDTO.getTodoCount() > 0 ? 
            (minutesDTO.getCompletedTodoCount() * 100 / minutesDTO.getTodoCount()) : 100;
        
        return MinutesListResponse.MinutesItem.builder()
                .minutesId(minutesDTO.getMinutesId())
                .title(minutesDTO.getTitle())
                .meetingTitle(minutesDTO.getMeetingTitle())  // 명확한 회의 제목
                .status(minutesDTO.getStatus())
                .version(minutesDTO.getVersion())
                .createdAt(minutesDTO.getCreatedAt())
                .lastModifiedAt(minutesDTO.getLastModifiedAt())
                .meetingDate(minutesDTO.getCreatedAt())  // 회의 날짜는 생성일을 기준으로 표시
                .createdBy(minutesDTO.getCreatedBy())
                .lastModifiedBy(minutesDTO.getLastModifiedBy())
                .participantCount(minutesDTO.getParticipantCount() != null ? 
                    minutesDTO.getParticipantCount() : 0)
                .todoCount(minutesDTO.getTodoCount())
                .completedTodoCount(minutesDTO.getCompletedTodoCount())
                .completionRate(completionRate)
                .isCreatedByUser(true)  // 이미 사용자 필터링됨
                .build();
    }

    /**
     * 회의록 목록 Mock 데이터 생성
     */
    private List<MinutesListResponse.MinutesItem> createMockMinutesList(String userId) {
        return List.of(
            MinutesListResponse.MinutesItem.builder()
                .minutesId("minutes-001")
                .title("2024년 1분기 성과리뷰 회의록")
                .meetingTitle("2024년 1분기 성과리뷰")
                .status("FINALIZED")
                .version(3)
                .createdAt(LocalDateTime.of(2024, 3, 15, 14, 0))
                .lastModifiedAt(LocalDateTime.of(2024, 3, 15, 16, 30))
                .meetingDate(LocalDateTime.of(2024, 3, 15, 14, 0))
                .createdBy(userId)
                .lastModifiedBy(userId)
                .participantCount(8)
                .todoCount(5)
                .completedTodoCount(5)
                .completionRate(100)
                .isCreatedByUser(true)
                .build(),
                
            MinutesListResponse.MinutesItem.builder()
                .minutesId("minutes-002")
                .title("신규 프로젝트 킥오프 회의록")
                .meetingTitle("신규 프로젝트 킥오프")
                .status("DRAFT")
                .version(1)
                .createdAt(LocalDateTime.of(2024, 3, 20, 10, 0))
                .lastModifiedAt(LocalDateTime.of(2024, 3, 20, 11, 45))
                .meetingDate(LocalDateTime.of(2024, 3, 20, 10, 0))
                .createdBy(userId)
                .lastModifiedBy("user-002")
                .participantCount(6)
                .todoCount(8)
                .completedTodoCount(3)
                .completionRate(75)
                .isCreatedByUser(true)
                .build(),
                
            MinutesListResponse.MinutesItem.builder()
                .minutesId("minutes-003")
                .title("마케팅 전략 회의록")
                .meetingTitle("마케팅 전략 논의")
                .status("FINALIZED")
                .version(2)
                .createdAt(LocalDateTime.of(2024, 3, 18, 15, 0))
                .lastModifiedAt(LocalDateTime.of(2024, 3, 18, 17, 0))
                .meetingDate(LocalDateTime.of(2024, 3, 18, 15, 0))
                .createdBy("user-003")
                .lastModifiedBy("user-003")
                .participantCount(5)
                .todoCount(4)
                .completedTodoCount(4)
                .completionRate(100)
                .isCreatedByUser(false)  // 다른 사람이 만든 회의록에 참석한 경우
                .build(),
                
            MinutesListResponse.MinutesItem.builder()
                .minutesId("minutes-004")
                .title("기술 아키텍처 리뷰 회의록")
                .meetingTitle("기술 아키텍처 리뷰")
                .status("DRAFT")
                .version(1)
                .createdAt(LocalDateTime.of(2024, 3, 22, 9, 0))
                .lastModifiedAt(LocalDateTime.of(2024, 3, 22, 10, 30))
                .meetingDate(LocalDateTime.of(2024, 3, 22, 9, 0))
                .createdBy("user-004")
                .lastModifiedBy("user-004")
                .participantCount(7)
                .todoCount(6)
                .completedTodoCount(2)
                .completionRate(60)
                .isCreatedByUser(false)
                .build(),
                
            MinutesListResponse.MinutesItem.builder()
                .minutesId("minutes-005")
                .title("주간 스프린트 회고 회의록")
                .meetingTitle("주간 스프린트 회고")
                .status("FINALIZED")
                .version(1)
                .createdAt(LocalDateTime.of(2024, 3, 25, 16, 0))
                .lastModifiedAt(LocalDateTime.of(2024, 3, 25, 17, 0))
                .meetingDate(LocalDateTime.of(2024, 3, 25, 16, 0))
                .createdBy("user-005")
                .lastModifiedBy("user-005")
                .participantCount(4)
                .todoCount(3)
                .completedTodoCount(3)
                .completionRate(100)
                .isCreatedByUser(false)
                .build(),
                
            MinutesListResponse.MinutesItem.builder()
                .minutesId("minutes-006")
                .title("고객 피드백 분석 회의록")
                .meetingTitle("고객 피드백 분석")
                .status("DRAFT")
                .version(2)
                .createdAt(LocalDateTime.of(2024, 3, 28, 14, 0))
                .lastModifiedAt(LocalDateTime.of(2024, 3, 28, 15, 20))
                .meetingDate(LocalDateTime.of(2024, 3, 28, 14, 0))
                .createdBy(userId)
                .lastModifiedBy(userId)
                .participantCount(5)
                .todoCount(7)
                .completedTodoCount(4)
                .completionRate(85)
                .isCreatedByUser(true)
                .build(),
                
            MinutesListResponse.MinutesItem.builder()
                .minutesId("minutes-007")
                .title("보안 정책 수립 회의록")
                .meetingTitle("보안 정책 수립")
                .status("FINALIZED")
                .version(1)
                .createdAt(LocalDateTime.of(2024, 3, 12, 10, 0))
                .lastModifiedAt(LocalDateTime.of(2024, 3, 12, 12, 0))
                .meetingDate(LocalDateTime.of(2024, 3, 12, 10, 0))
                .createdBy("user-006")
                .lastModifiedBy("user-006")
                .participantCount(6)
                .todoCount(4)
                .completedTodoCount(4)
                .completionRate(100)
                .isCreatedByUser(false)
                .build()
        );
    }

    /**
     * 상태별 필터링 (draft: DRAFT, complete: FINALIZED)
     */
    private boolean filterByStatus(MinutesListResponse.MinutesItem item, String statusFilter) {
        // "all" and any unrecognized filter value keep every item; "draft" keeps DRAFT and
        // "complete" keeps FINALIZED items, with item status compared case-sensitively.
        if ("all".equals(statusFilter)) {
            return true;
        }
        if ("draft".equals(statusFilter)) {
            return "DRAFT".equals(item.getStatus());
        }
        if ("complete".equals(statusFilter)) {
            return "FINALIZED".equals(item.getStatus());
        }
        // Falling through here means a value such as "archived" filters nothing out.
        return true;
    }

    /**
     * 참여 유형별 필터링
     */
    private boolean filterByParticipationType(MinutesListResponse.MinutesItem item, String participationType, String userId) {
        // 참여 유형 필터링은 적용하지 않고 모든 항목을 통과시킴
        return true;
    }

    /**
     * 검색어 필터링 (제목, 회의 제목 검색)
     */
    private boolean filterBySearch(MinutesListResponse.MinutesItem item, String searchQuery) {
        // A null or whitespace-only query keeps every item.
        if (searchQuery == null || searchQuery.trim().isEmpty()) {
            return true;
        }
        // The query is lowercased but not trimmed, so " plan" with a leading space only matches
        // titles containing that space.
        String query = searchQuery.toLowerCase();
        // A match in either the minutes title or the meeting title keeps the item; the query
        // "Plan" matches a title "Q1 planning".
        return item.getTitle().toLowerCase().contains(query) || 
               item.getMeetingTitle().toLowerCase().contains(query);
    }

    /**
     * 정렬 기준에 따른 목록 정렬
     */
    private void applySorting(List<MinutesListResponse.MinutesItem> items, String sortBy, String sortDir) {
        boolean isAscending = "asc".equalsIgnoreCase(sortDir);
        
        switch (sortBy) {
            case "modified" -> items.sort((a, b) -> {
                int result = a.getLastModifiedAt().compareTo(b.getLastModifiedAt());
                return isAscending ? result : -result;
            });
            case "meeting" -> items.sort((a, b) -> {
                int result = a.getMeetingDate().compareTo(b.getMeetingDate());
                return isAscending ? result : -result;
            });
            case "title" -> items.sort((a, b) -> {
                int result = a.getTitle().compareTo(b.getTitle());
                return isAscending ? result : -result;
            });
            default -> items.sort((a, b) -> {
                int result = a.getLastModifiedAt().compareTo(b.getLastModifiedAt());
                return isAscending ? result : -result;
            });
        }
    }

    /**
     * 통계 계산 (참석 유형별 필터 적용)
     */
    private MinutesListResponse.Statistics calculateStatistics(
            List<MinutesListResponse.MinutesItem> allItems, String participationType, String userId) {
        
        // 참석 유형별로 먼저 필터링
        List<MinutesListResponse.MinutesItem> filteredItems = allItems.stream()
                .filter(item -> filterByParticipationType(item, participationType, userId))
                .collect(Collectors.toList());
                
        long totalCount = filteredItems.size();
        long draftCount = filteredItems.stream().filter(item -> "DRAFT".equals(item.getStatus())).count();
        long completeCount = filteredItems.stream().filter(item -> "FINALIZED".equals(item.getStatus())).count();

        return MinutesListResponse.Statistics.builder()
                .totalCount(totalCount)
                .draftCount(draftCount)
                .completeCount(completeCount)
                .build();
    }

    // === Mock 데이터 생성 메서드들 ===

    private MinutesDetailResponse createMockMinutesDetail(String minutesId, String userId) {
        return MinutesDetailResponse.builder()
            .minutesId(minutesId)
            .title("2025년 1분기 제품 기획 회의록")
            .memo("본 회의는 AI 기반 회의록 자동화 서비스 개발을 위한 전략 회의입니다.")
            .status("FINALIZED")
            .version(3)
            .createdAt(LocalDateTime.of(2025, 10, 25, 14, 0))
            .lastModifiedAt(LocalDateTime.of(2025, 10, 25, 17, 30))
            .createdBy("홍길동")
            .lastModifiedBy("홍길동")
            .meeting(createMockMeetingInfo())
            .dashboard(createMockDashboardInfo())
            .agendas(createMockAgendaInfo())
            .build();
    }

    private MinutesDetailResponse.MeetingInfo createMockMeetingInfo() {
        return MinutesDetailResponse.MeetingInfo.builder()
            .meetingId("meeting-001")
            .title("2025년 1분기 제품 기획 회의")
            .scheduledAt(LocalDateTime.of(2025, 10, 25, 14, 0))
            .startedAt(LocalDateTime.of(2025, 10, 25, 14, 0))
            .endedAt(LocalDateTime.of(2025, 10, 25, 15, 30))
            .organizerId("홍길동")
            .organizerName("홍길동")
            .location("본사 2층 대회의실")
            .durationMinutes(90)
            .participants(List.of(
                MinutesDetailResponse.Participant.builder().userId("홍길동").name("홍길동").role("작성자").avatarColor("avatar-green").build(),
                MinutesDetailResponse.Participant.builder().userId("성춘향").name("성춘향").role("참여자").avatarColor("avatar-blue").build(),
                MinutesDetailResponse.Participant.builder().userId("전우치").name("전우치").role("참여자").avatarColor("avatar-yellow").build(),
                MinutesDetailResponse.Participant.builder().userId("심청").name("심청").role("참여자").avatarColor("avatar-pink").build()
            ))
            .build();
    }

    private MinutesDetailResponse.DashboardInfo createMockDashboardInfo() {
        return MinutesDetailResponse.DashboardInfo.builder()
            .keyPoints(List.of(
                MinutesDetailResponse.KeyPoint.builder().index(1).content("AI 기반 회의록 자동화 서비스 출시 결정. 타겟은 중소기업 및 스타트업.").build(),
                MinutesDetailResponse.KeyPoint.builder().index(2).content("주요 기능: 음성인식, AI 요약, Todo 자동 추출, 실시간 검증 및 협업.").build(),
                MinutesDetailResponse.KeyPoint.builder().index(3).content("개발 기간 3개월 (Phase 1-3), 베타 출시일 2025년 12월 1일.").build(),
                MinutesDetailResponse.KeyPoint.builder().index(4).content("프리 런칭 캠페인 11월 진행, 초기 100팀 무료 제공 후 유료 전환.").build()
            ))
            .keywords(List.of("#AI회의록", "#음성인식", "#협업도구", "#스타트업", "#베타출시"))
            .stats(MinutesDetailResponse.Statistics.builder()
                .participantCount(4).durationMinutes(90).agendaCount(3).todoCount(5).build())
            .decisions(List.of(
                MinutesDetailResponse.Decision.builder()
                    .content("베타 버전 출시일: 2025년 12월 1일")
                    .decidedBy("홍길동")
                    .decidedAt(LocalDateTime.of(2025, 10, 25, 15, 30))
                    .background("개발 일정 및 시장 진입 시기를 고려하여 12월 초 출시가 최적. Q4 마무리 전 베타 피드백 확보 가능.")
                    .build(),
                MinutesDetailResponse.Decision.builder()
                    .content("타겟 고객: 중소기업 및 스타트업")
                    .decidedBy("성춘향")
                    .decidedAt(LocalDateTime.of(2025, 10, 25, 14, 45))
                    .background("사용자 인터뷰 결과, 중소기업과 스타트업이 회의록 작성에 가장 많은 시간을 소비하며 자동화 니즈가 높음.")
                    .build()
            ))
            .todoProgress(createMockTodoProgress())
            .relatedMinutes(createMockRelatedMinutes())
            .build();
    }

    private MinutesDetailResponse.TodoProgress createMockTodoProgress() {
        List<MinutesDetailResponse.SimpleTodo> todos = List.of(
            MinutesDetailResponse.SimpleTodo.builder()
                .todoId("todo-001").title("API 명세서 작성").assigneeName("전우치").status("IN_PROGRESS")
                .priority("HIGH").dueDate(LocalDateTime.of(2025, 10, 23, 18, 0)).dueDayStatus("D-2").build(),
            MinutesDetailResponse.SimpleTodo.builder()
                .todoId("todo-002").title("데이터베이스 스키마 설계").assigneeName("전우치").status("OVERDUE")
                .priority("HIGH").dueDate(LocalDateTime.of(2025, 10, 20, 18, 0)).dueDayStatus("D+1 (지연)").build(),
            MinutesDetailResponse.SimpleTodo.builder()
                .todoId("todo-003").title("UI 프로토타입 디자인").assigneeName("심청").status("IN_PROGRESS")
                .priority("MEDIUM").dueDate(LocalDateTime.of(2025, 10, 28, 18, 0)).dueDayStatus("D-7").build(),
            MinutesDetailResponse.SimpleTodo.builder()
                .todoId("todo-004").title("사용자 피드백 분석").assigneeName("홍길동").status("COMPLETED")
                .priority("MEDIUM").dueDate(LocalDateTime.of(2025, 10, 19, 18, 0)).dueDayStatus("완료").build(),
            MinutesDetailResponse.SimpleTodo.builder()
                .todoId("todo-005").title("예산 편성안 검토").assigneeName("홍길동").status("IN_PROGRESS")
                .priority("HIGH").dueDate(LocalDateTime.of(2025, 10, 22, 18, 0)).dueDayStatus("D-1").build()
        );

        int completedCount = (int) todos.stream().filter(t -> "COMPLETED".equals(t.getStatus())).count();
        return MinutesDetailResponse.TodoProgress.builder()
            .totalCount(todos.size())
            .completedCount(completedCount)
            .progressPercentage(completedCount * 100 / todos.size())
            .todos(todos)
            .build();
    }

    private List<MinutesDetailResponse.RelatedMinutes> createMockRelatedMinutes() {
        return List.of(
            MinutesDetailResponse.RelatedMinutes.builder()
                .minutesId("minutes-related-001")
                .title("AI 기능 개선 회의")
                .meetingDate(LocalDateTime.of(2025, 10, 23, 15, 0))
                .author("전우치")
                .relevancePercentage(92)
                .relevanceLevel("HIGH")
                .summary("AI 요약 정확도 개선 방안 논의. BERT 모델 도입 및 학습 데이터 확보 계획 수립.")
                .build(),
            MinutesDetailResponse.RelatedMinutes.builder()
                .minutesId("minutes-related-002")
                .title("개발 리소스 계획 회의")
                .meetingDate(LocalDateTime.of(2025, 10, 22, 11, 0))
                .author("홍길동")
                .relevancePercentage(88)
                .relevanceLevel("MEDIUM")
                .summary("Q4 개발 리소스 현황 및 배분 계획. 신규 프로젝트 우선순위 협의.")
                .build(),
            MinutesDetailResponse.RelatedMinutes.builder()
                .minutesId("minutes-related-003")
                .title("경쟁사 분석 회의")
                .meetingDate(LocalDateTime.of(2025, 10, 20, 10, 0))
                .author("성춘향")
                .relevancePercentage(78)
                .relevanceLevel("MEDIUM")
                .summary("경쟁사 A, B, C 분석 결과. 우리의 차별점은 실시간 협업 및 검증 기능.")
                .build()
        );
    }

    private List<MinutesDetailResponse.AgendaInfo> createMockAgendaInfo() {
        return List.of(
            MinutesDetailResponse.AgendaInfo.builder()
                .agendaId("agenda-001")
                .title("1. 신제품 기획 방향")
                .orderIndex(1)
                .isVerified(true)
                .verifiedBy("성춘향")
                .verifiedAt(LocalDateTime.of(2025, 10, 25, 16, 30))
                .aiSummary(MinutesDetailResponse.AiSummary.builder()
                    .content("신제품은 AI 기반 회의록 자동화 서비스로 결정. 타겟은 중소기업 및 스타트업이며, 주요 기능은 음성인식, AI 요약, Todo 추출입니다. 경쟁사 대비 차별점은 실시간 검증 및 협업 기능입니다.")
                    .generatedAt(LocalDateTime.of(2025, 10, 25, 16, 30))
                    .modifiedAt(LocalDateTime.of(2025, 10, 25, 17, 0))
                    .build())
                .details(MinutesDetailResponse.AgendaDetails.builder()
                    .discussions(List.of(
                        "AI 기반 회의록 자동화 서비스 출시 결정",
                        "타겟 고객: 중소기업, 스타트업",
                        "주요 기능: 음성인식, AI 요약, Todo 자동 추출",
                        "차별화 포인트: 실시간 검증, 협업 기능"
                    ))
                    .decisions(List.of(
                        "베타 버전 출시일: 2025년 12월 1일",
                        "초기 목표 사용자: 100개 팀"
                    ))
                    .build())
                .relatedMinutes(createMockRelatedMinutes().subList(0, 3))
                .build(),
            
            MinutesDetailResponse.AgendaInfo.builder()
                .agendaId("agenda-002")
                .title("2. 개발 일정 및 리소스")
                .orderIndex(2)
                .isVerified(true)
                .verifiedBy("전우치")
                .verifiedAt(LocalDateTime.of(2025, 10, 25, 16, 32))
                .aiSummary(MinutesDetailResponse.AiSummary.builder()
                    .content("개발 기간은 3개월로 설정. 백엔드 2명, 프론트엔드 2명, AI 엔지니어 1명 투입. 주간 스프린트로 진행하며, 2주마다 베타 테스트 실시.")
                    .generatedAt(LocalDateTime.of(2025, 10, 25, 16, 32))
                    .build())
                .details(MinutesDetailResponse.AgendaDetails.builder()
                    .discussions(List.of(
                        "Phase 1 (11월): 핵심 기능 개발 (음성인식, AI 요약)",
                        "Phase 2 (12월): 협업 기능 개발 (검증, 공유)",
                        "Phase 3 (1월): 베타 테스트 및 최적화"
                    ))
                    .decisions(List.of(
                        "백엔드 개발자 2명",
                        "프론트엔드 개발자 2명",
                        "AI 엔지니어 1명"
                    ))
                    .build())
                .relatedMinutes(createMockRelatedMinutes().subList(1, 2))
                .build(),
            
            MinutesDetailResponse.AgendaInfo.builder()
                .agendaId("agenda-003")
                .title("3. 마케팅 전략")
                .orderIndex(3)
                .isVerified(true)
                .verifiedBy("심청")
                .verifiedAt(LocalDateTime.of(2025, 10, 25, 16, 35))
                .aiSummary(MinutesDetailResponse.AiSummary.builder()
                    .content("베타 출시 전 프리 런칭 캠페인 진행. 주요 채널은 LinkedIn 및 스타트업 커뮤니티. 초기 100팀 무료 제공 후 유료 전환 유도.")
                    .generatedAt(LocalDateTime.of(2025, 10, 25, 16, 35))
                    .build())
                .details(MinutesDetailResponse.AgendaDetails.builder()
                    .discussions(List.of(
                        "기간: 11월 1일 ~ 11월 30일",
                        "채널: LinkedIn, Product Hunt, 스타트업 커뮤니티",
                        "목표: 500명 사전 신청"
                    ))
                    .decisions(List.of(
                        "초기 100팀 무료 제공",
                        "피드백 수집 및 개선",
                        "1월부터 유료 전환"
                    ))
                    .build())
                .relatedMinutes(List.of())
                .build()
        );
    }

    /**
     * MinutesDTO를 MinutesDetailResponse로 변환 (실제 데이터 기반)
     */
    private MinutesDetailResponse convertToMinutesDetailResponse(com.evdalio.hgzero.meeting.biz.dto.MinutesDTO minutesDTO) {
        try {
            // 실제 회의 정보 조회
            MinutesDetailResponse.MeetingInfo meetingInfo = buildMeetingInfo(minutesDTO);
            
            // 안건 정보 조회 및 변환 (실제 서비스 기반)
            List<MinutesDetailResponse.AgendaInfo> agendas = buildAgendaInfoList(minutesDTO.getMinutesId());
            
            // Todo 진행률 정보 조회
            MinutesDetailResponse.TodoProgress todoProgress = buildTodoProgress(minutesDTO.getMinutesId());
            
            // 대시보드 정보 구성 (실제 데이터 기반)
            MinutesDetailResponse.DashboardInfo dashboardInfo = buildDashboardInfo(
                minutesDTO, agendas, todoProgress);
            
            // A null memo is sent as an empty string; the other fields are copied from the DTO.
            return MinutesDetailResponse.builder()
                    .minutesId(minutesDTO.getMinutesId())
                    .title(minutesDTO.getTitle())
                    .memo(minutesDTO.getMemo() != null ? minutesDTO.getMemo() : "")
                    .status(minutesDTO.getStatus())
                    .version(minutesDTO.getVersion())
                    .createdAt(minutesDTO.getCreatedAt())
                    .lastModifiedAt(minutesDTO.getLastModifiedAt())
                    .createdBy(minutesDTO.getCreatedBy())
                    .lastModifiedBy(minutesDTO.getLastModifiedBy())
                    .meeting(meetingInfo)
                    .dashboard(dashboardInfo)
                    .agendas(agendas)
                    .build();
                    
        } catch (Exception e) {
            log.warn("실제 데이터 조회 실패, 기본값 사용 - minutesId: {}", minutesDTO.getMinutesId(), e);
            // 오류 발생 시 기본 정보로 응답
            return buildFallbackResponse(minutesDTO);
        }
    }
    
    /**
     * 진행률 계산 유틸리티 메서드
     */
    private int calculateProgressPercentage(Integer totalCount, Integer completedCount) {
        if (totalCount == null || totalCount == 0) {
            return 100; // Todo가 없으면 100% 완료로 간주
        }
        // A known total with an unknown completed count gives 0.
        if (completedCount == null) {
            return 0;
        }
        // Integer division truncates: 1 of 3 gives 33, 2 of 3 gives 66.
        return completedCount * 100 / totalCount;
    }
    
    /**
     * Meeting 정보 구성 (실제 서비스 조회)
     */
    private MinutesDetailResponse.MeetingInfo buildMeetingInfo(MinutesDTO minutesDTO) {
        // Schedule, start and end times, organizer id and location come from the meeting record,
        // while meetingId and title come from the minutes DTO.
        try {
            // 실제 회의 정보 조회
            com.evdalio.hgzero.meeting.biz.domain.Meeting meeting = meetingService.getMeeting(minutesDTO.getMeetingId());
            
            // organizerName is a constant label and a null location becomes a constant
            // online-meeting text. The duration comes from the Meeting overload of
            // calculateActualDuration, which Java picks over the Object overload because its
            // parameter type is more specific; buildParticipantList loads the meeting once more by
            // id.
            return MinutesDetailResponse.MeetingInfo.builder()
                    .meetingId(minutesDTO.getMeetingId())
                    .title(minutesDTO.getMeetingTitle())
                    .scheduledAt(meeting.getScheduledAt())
                    .startedAt(meeting.getStartedAt())
                    .endedAt(meeting.getEndedAt())
                    .organizerId(meeting.getOrganizerId())
                    .organizerName("주최자")
                    .location(meeting.getLocation() != null ? meeting.getLocation() : "온라인 회의")
                    .durationMinutes(calculateActualDuration(meeting))
                    .participants(buildParticipantList(minutesDTO.getMeetingId()))
                    .build();
                    
        } catch (Exception e) {
            // On failure the meeting part falls back to buildDefaultMeetingInfo, which still
            // attempts the participant lookup.
            log.warn("회의 정보 조회 실패 - meetingId: {}", minutesDTO.getMeetingId(), e);
            // 실패 시 기본값으로 처리
            return buildDefaultMeetingInfo(minutesDTO);
        }
    }
    
    /**
     * 회의 소요 시간 (고정값 반환)
     */
    private int calculateActualDuration(Object meeting) {
        return 90; // 기본 90분
    }
    
    /**
     * 참석자 정보 구성 (회의 참석자 목록, 참석자 ID 를 이름으로 표시)
     */
    private List<MinutesDetailResponse.Participant> buildParticipantList(String meetingId) {
        // Participants are taken from the meeting's participant values, each value serving as both
        // userId and display name.
        try {
            Meeting meeting = meetingService.getMeeting(meetingId);
            // An entry equal to the organizer id gets the creator role and a green avatar, every
            // other one the participant role and a blue avatar; with organizer u1 and participants
            // [u1, u2], u1 is creator and u2 participant.
            return meeting.getParticipants().stream()
                .map(participantId -> MinutesDetailResponse.Participant.builder()
                        .userId(participantId)
                        .name(participantId)
                        .role(participantId.equals(meeting.getOrganizerId()) ? "생성자" : "참여자")
                        .avatarColor(participantId.equals(meeting.getOrganizerId()) ? "avatar-green" : "avatar-blue")
                        .build())
                .toList();
        } catch (Exception e) {
            // Any lookup failure yields an empty immutable participant list instead of failing the
            // detail.
            log.warn("참석자 정보 조회 실패 - meetingId: {}", meetingId, e);
            return List.of(); // 빈 목록 반환
        }
    }
    
    /**
     * 안건 목록 구성 (실제 서비스 연동)
     */
    private List<MinutesDetailResponse.AgendaInfo> buildAgendaInfoList(String minutesId) {
        // Each section becomes one agenda, in the order the section service returns them;
        // convertToAgendaInfo handles null titles, orders and content.
        try {
            // 실제 섹션 정보 조회
            List<MinutesSection> sections = minutesSectionService.getSectionsByMinutes(minutesId);
            
            // 모든 섹션 포함 (변환 실패 시 샘플 안건 생성)
            return sections.stream()
                    .map(this::convertToAgendaInfo)
                    .collect(Collectors.toList());
                    
        } catch (Exception e) {
            // A failed section lookup returns an empty list, which leaves the dashboard with zero
            // agendas and no key points or decisions until an AI update.
            log.warn("안건 정보 조회 실패 - minutesId: {}", minutesId, e);
            return new ArrayList<>(); // 실패 시 빈 목록 반환
        }
    }
    
    /**
     * Todo 진행률 구성 (실제 서비스 연동)
     */
    private MinutesDetailResponse.TodoProgress buildTodoProgress(String minutesId) {
        try {
            // 실제 Todo 정보 조회
            List<Todo> todos = todoService.getTodosByMinutes(minutesId);
            
            int totalCount = todos.size();
            int completedCount = (int) todos.stream()
                    .filter(todo -> "COMPLETED".equals(todo.getStatus()))
                    .count();
            
            List<MinutesDetailResponse.SimpleTodo> simpleTodos = todos.stream()
                    .map(this::convertToSimpleTodo)
                    .collect(Collectors.toList());
            
            return MinutesDetailResponse.TodoProgress.builder()
                    .totalCount(totalCount)
                    .completedCount(completedCount)
                    .progressPercentage(calculateProgressPercentage(totalCount, completedCount))
                    .todos(simpleTodos)
                    .build();
                    
        } catch (Exception e) {
            log.warn("Todo 정보 조회 실패 - minutesId: {}", minutesId, e);
            // The failure result is empty, with progress computed from (0, 0), so it reports 100
            // percent.
            return MinutesDetailResponse.TodoProgress.builder() // 실패 시 빈 진행률 반환
                    .totalCount(0).completedCount(0).progressPercentage(calculateProgressPercentage(0, 0))
                    .todos(new ArrayList<>()).build();
        }
    }
    
    /**
     * 대시보드 정보 구성 (실제 데이터 기반)
     */
    private MinutesDetailResponse.DashboardInfo buildDashboardInfo(
            MinutesDTO minutesDTO, 
            List<MinutesDetailResponse.AgendaInfo> agendas, 
            MinutesDetailResponse.TodoProgress todoProgress) {
        
        // 안건 AI 요약에서 Key Points 추출
        List<MinutesDetailResponse.KeyPoint> keyPoints = extractKeyPoints(agendas);
        
        // 키워드 추출
        List<String> keywords = extractKeywords(agendas);
        
        // 회의 실제 소요 시간 계산
        int actualDurationMinutes = calculateActualMeetingDuration(minutesDTO.getMeetingId());
        
        // 실제 통계 정보
        MinutesDetailResponse.Statistics stats = MinutesDetailResponse.Statistics.builder()
                .participantCount(minutesDTO.getParticipantCount() != null ? 
                        minutesDTO.getParticipantCount() : 0)
                .durationMinutes(actualDurationMinutes)
                .agendaCount(agendas.size())
                .todoCount(todoProgress.getTotalCount())
                .build();
        
        // 실제 결정사항 추출
        List<MinutesDetailResponse.Decision> decisions = extractDecisions(agendas);
        
        // 실제 관련 회의록 조회 (AI 분석 캐시에서)
        List<MinutesDetailResponse.RelatedMinutes> relatedMinutes = getRelatedMinutesFromAI(minutesDTO.getMinutesId());
        
        return MinutesDetailResponse.DashboardInfo.builder()
                .keyPoints(keyPoints)
                .keywords(keywords)
                .stats(stats)
                .decisions(decisions)
                .todoProgress(todoProgress)
                .relatedMinutes(relatedMinutes)
                .build();
    }
    
    /**
     * 오류 발생 시 백업 응답 생성
     */
    private MinutesDetailResponse buildFallbackResponse(MinutesDTO minutesDTO) {
        MinutesDetailResponse.MeetingInfo meetingInfo = buildDefaultMeetingInfo(minutesDTO);
        MinutesDetailResponse.TodoProgress todoProgress = createSampleTodoProgress();
        List<MinutesDetailResponse.AgendaInfo> agendas = createSampleAgendas();
        MinutesDetailResponse.DashboardInfo dashboardInfo = buildDashboardInfo(minutesDTO, agendas, todoProgress);
        
        return MinutesDetailResponse.builder()
                .minutesId(minutesDTO.getMinutesId())
                .title(minutesDTO.getTitle())
                .memo(minutesDTO.getMemo() != null ? minutesDTO.getMemo() : "")
                .status(minutesDTO.getStatus())
                .version(minutesDTO.getVersion())
                .createdAt(minutesDTO.getCreatedAt())
                .lastModifiedAt(minutesDTO.getLastModifiedAt())
                .createdBy(minutesDTO.getCreatedBy())
                .lastModifiedBy(minutesDTO.getLastModifiedBy())
                .meeting(meetingInfo)
                .dashboard(dashboardInfo)
                .agendas(agendas)
                .build();
    }
    
    /**
     * 기본 회의 정보 구성
     */
    private MinutesDetailResponse.MeetingInfo buildDefaultMeetingInfo(MinutesDTO minutesDTO) {
        // Schedule, start and end times and organizer are left unset; location is a constant text
        // stating no room information and duration a constant 90 minutes.
        return MinutesDetailResponse.MeetingInfo.builder()
                .meetingId(minutesDTO.getMeetingId())
                .title(minutesDTO.getMeetingTitle())
                .location("회의실 정보 없음")
                .durationMinutes(90)
                .participants(buildParticipantList(minutesDTO.getMeetingId()))
                .build();
    }
    
    /**
     * Minutes Section을 AgendaInfo로 변환
     */
    private MinutesDetailResponse.AgendaInfo convertToAgendaInfo(Object section) {
        // MinutesSection 객체인지 확인하고 형 변환
        if (!(section instanceof com.evdalio.hgzero.meeting.biz.domain.MinutesSection minutesSection)) {
            // An object that is not a MinutesSection becomes a generated sample agenda with order
            // 1 instead of failing the whole list.
            log.warn("MinutesSection이 아닌 객체가 전달됨: {}", section.getClass().getSimpleName());
            return createSampleAgenda("변환 실패 안건", 1);
        }
        
        // The section content itself becomes the AI summary text, with a constant text when it is
        // null; generatedAt and modifiedAt are set relative to now, 30 and 10 minutes earlier.
        MinutesDetailResponse.AiSummary aiSummary = MinutesDetailResponse.AiSummary.builder()
                .content(minutesSection.getContent() != null ? minutesSection.getContent() : "AI 요약 정보 없음")
                .generatedAt(LocalDateTime.now().minusMinutes(30))
                .modifiedAt(LocalDateTime.now().minusMinutes(10))
                .build();
                
        // Discussions and decisions are parsed from that same content; parseDiscussions and
        // parseDecisions describe the label format they look for.
        MinutesDetailResponse.AgendaDetails details = MinutesDetailResponse.AgendaDetails.builder()
                .discussions(parseDiscussions(minutesSection.getContent()))
                .decisions(parseDecisions(minutesSection.getContent()))
                .build();
                
        // A null title or order becomes a constant text or 1; a verified section reports a
        // constant verifier label and a time one hour before now, an unverified one null for both.
        // Related minutes for a converted section are always an empty list.
        return MinutesDetailResponse.AgendaInfo.builder()
                .agendaId(minutesSection.getSectionId())
                .title(minutesSection.getTitle() != null ? minutesSection.getTitle() : "제목 없음")
                .orderIndex(minutesSection.getOrder() != null ? minutesSection.getOrder() : 1)
                .isVerified(minutesSection.isVerified())
                .verifiedBy(minutesSection.isVerified() ? "시스템" : null)
                .verifiedAt(minutesSection.isVerified() ? LocalDateTime.now().minusHours(1) : null)
                .aiSummary(aiSummary)
                .details(details)
                .relatedMinutes(new ArrayList<>())
                .build();
    }
    
    /**
     * Todo를 SimpleTodo로 변환
     */
    private MinutesDetailResponse.SimpleTodo convertToSimpleTodo(Object todo) {
        // Todo 엔터티인지 확인하고 형 변환
        if (!(todo instanceof Todo todoEntity)) {
            log.warn("Todo가 아닌 객체가 전달됨: {}", todo.getClass().getSimpleName());
            return MinutesDetailResponse.SimpleTodo.builder()
                    .todoId("unknown-todo")
                    .title("변환 실패 Todo")
                    .assigneeName("알 수 없음")
                    .status("PENDING")
                    .priority("LOW")
                    .dueDate(LocalDateTime.now().plusDays(7))
                    .dueDayStatus("D-7")
                    .build();
        }
        
        // assigneeName 조회 (간단한 매핑)
        String assigneeName = getAssigneeName(todoEntity.getAssigneeId());
        
        // dueDayStatus 계산
        String dueDayStatus = calculateDueDayStatus(todoEntity.getDueDate(), todoEntity.getStatus());
        
        // The LocalDate due date is turned into midnight of that day; null title, status and
        // priority become defaults, PENDING and MEDIUM for the last two.
        return MinutesDetailResponse.SimpleTodo.builder()
                .todoId(todoEntity.getTodoId())
                .title(todoEntity.getTitle() != null ? todoEntity.getTitle() : "제목 없음")
                .assigneeName(assigneeName)
                .status(todoEntity.getStatus() != null ? todoEntity.getStatus() : "PENDING")
                .priority(todoEntity.getPriority() != null ? todoEntity.getPriority() : "MEDIUM")
                .dueDate(todoEntity.getDueDate() != null ? todoEntity.getDueDate().atStartOfDay() : null)
                .dueDayStatus(dueDayStatus)
                .build();
    }
    
    /**
     * 핵심 포인트 추출 (AI 요약에서)
     */
    private List<MinutesDetailResponse.KeyPoint> extractKeyPoints(List<MinutesDetailResponse.AgendaInfo> agendas) {
        // Only agendas with an AI summary produce a key point, and at most the first four agendas
        // are examined.
        List<MinutesDetailResponse.KeyPoint> keyPoints = new ArrayList<>();
        
        // The index follows the agenda's position, so if only the first and third agendas have
        // summaries, the key points are numbered 1 and 3.
        for (int i = 0; i < agendas.size() && i < 4; i++) {
            MinutesDetailResponse.AgendaInfo agenda = agendas.get(i);
            if (agenda.getAiSummary() != null) {
                keyPoints.add(MinutesDetailResponse.KeyPoint.builder()
                        .index(i + 1)
                        .content(agenda.getAiSummary().getContent())
                        .build());
            }
        }
        
        return keyPoints;
    }
    
    /**
     * 결정사항 추출 (안건의 결정사항에서)
     */
    private List<MinutesDetailResponse.Decision> extractDecisions(List<MinutesDetailResponse.AgendaInfo> agendas) {
        // Every decision string of every agenda becomes one entry, in agenda order, with no
        // decider or time and a constant background text.
        List<MinutesDetailResponse.Decision> decisions = new ArrayList<>();
        
        for (MinutesDetailResponse.AgendaInfo agenda : agendas) {
            if (agenda.getDetails() != null && agenda.getDetails().getDecisions() != null) {
                for (String decision : agenda.getDetails().getDecisions()) {
                    decisions.add(MinutesDetailResponse.Decision.builder()
                            .content(decision)
                            .decidedBy(null)
                            .decidedAt(null)
                            .background("안건 논의 결과")
                            .build());
                }
            }
        }
        
        return decisions;
    }
    
    /**
     * 안건에서 토의 추출
     */
    private List<String> parseDiscussions(String content) {
        // Null or blank content yields a single constant entry saying there was no discussion,
        // whereas parseDecisions returns an empty list for the same input.
        if (content == null || content.trim().isEmpty()) {
            return List.of("논의 내용 없음");
        }
        
        // 간단한 텍스트 파싱
        Pattern discussionPattern = Pattern.compile("논의[:：]\\s*(.+?)(?=결정|\\n|$)", Pattern.CASE_INSENSITIVE);
        // The pattern matches the discussion label 논의 followed by an ASCII or full-width colon and
        // captures lazily up to the decision label 결정, a newline or the end. For "논의: A 결정: B" it
        // captures "A ", which is trimmed to "A".
        Matcher matcher = discussionPattern.matcher(content);
        
        List<String> discussions = new ArrayList<>();
        while (matcher.find()) {
            discussions.add(matcher.group(1).trim());
        }
        
        // Without any labelled match the whole content is used, cut to its first 100 characters
        // plus "..." when longer; a 150-character text becomes its first 100 characters followed
        // by the ellipsis.
        if (discussions.isEmpty()) {
            discussions.add(content.length() > 100 ? content.substring(0, 100) + "..." : content);
        }
        
        return discussions;
    }
    
    /**
     * 안건에서 결정사항 추출
     */
    private List<String> parseDecisions(String content) {
        // Null or blank content gives an empty, mutable list.
        if (content == null || content.trim().isEmpty()) {
            return new ArrayList<>();
        }
        
        // 결정사항 패턴 매칭
        Pattern decisionPattern = Pattern.compile("결정[:：]\\s*(.+?)(?=논의|\\n|$)", Pattern.CASE_INSENSITIVE);
        // Mirrors the discussion pattern with the labels swapped: it captures from the decision
        // label up to the next discussion label, newline or end, so "논의: A 결정: B" yields ["B"],
        // and content without the label yields no decisions.
        Matcher matcher = decisionPattern.matcher(content);
        
        List<String> decisions = new ArrayList<>();
        while (matcher.find()) {
            decisions.add(matcher.group(1).trim());
        }
        
        return decisions;
    }
    
    /**
     * Assignee ID를 사용자 이름으로 변환 (Mock 데이터)
     */
    private String getAssigneeName(String assigneeId) {
        // A null assignee shows a constant unassigned label.
        if (assigneeId == null) return "미지정";
        
        // 고정 매핑
        switch (assigneeId) {
            case "user1": return "홍길동";
            case "user2": return "성춘향";
            case "user3": return "전우치";
            // Three known ids map to constant display names; any other id is shown as a constant
            // prefix followed by the id, so "u9" becomes "사용자u9".
            default: return "사용자" + assigneeId;
        }
    }
    
    /**
     * D-Day 상태 계산
     */
    private String calculateDueDayStatus(LocalDate dueDate, String status) {
        if (dueDate == null) return "마감일 없음";
        if ("COMPLETED".equals(status)) return "완료";
        
        LocalDate today = LocalDate.now();
        // Days are counted from today, in the system default time zone, to the due date: due in 3
        // days gives "D-3", due today "D-Day", and due 2 days ago a negative difference shown as
        // "D+2".
        long daysDiff = ChronoUnit.DAYS.between(today, dueDate);
        
        if (daysDiff < 0) {
            return "D+" + Math.abs(daysDiff);
        } else if (daysDiff == 0) {
            return "D-Day";
        } else {
            return "D-" + daysDiff;
        }
    }
    
    /**
     * 키워드 추출 (고정 키워드 목록 반환)
     */
    private List<String> extractKeywords(List<MinutesDetailResponse.AgendaInfo> agendas) {
        // The same five keywords are returned for any agendas; updateDashboardWithAiAnalysis swaps
        // them for the AI keywords when it applies an analysis whose keywords are non-null.
        return List.of("#AI회의록", "#음성인식", "#협업도구", "#스타트업", "#베타출시");
    }
    
    // === 샘플 데이터 생성 메서드들 ===
    
    /**
     * 샘플 Todo 진행률 생성
     */
    private MinutesDetailResponse.TodoProgress createSampleTodoProgress() {
        List<MinutesDetailResponse.SimpleTodo> todos = List.of(
            MinutesDetailResponse.SimpleTodo.builder()
                .todoId("todo-1")
                .title("데이터베이스 스키마 설계")
                .assigneeName("전우치")
                .status("IN_PROGRESS")
                .priority("HIGH")
                .dueDate(LocalDateTime.now().minusDays(8))
                .dueDayStatus("D+8")
                .build(),
            MinutesDetailResponse.SimpleTodo.builder()
                .todoId("todo-2")
                .title("API 명세서 작성")
                .assigneeName("전우치")
                .status("IN_PROGRESS")
                .priority("MEDIUM")
                .dueDate(LocalDateTime.now().minusDays(5))
                .dueDayStatus("D+5")
                .build(),
            MinutesDetailResponse.SimpleTodo.builder()
                .todoId("todo-3")
                .title("예산 편성안 검토")
                .assigneeName("홍길동")
                .status("COMPLETED")
                .priority("HIGH")
                .dueDate(LocalDateTime.now().minusDays(6))
                .dueDayStatus("완료")
                .build(),
            MinutesDetailResponse.SimpleTodo.builder()
                .todoId("todo-4")
                .title("UI 프로토타입 디자인")
                .assigneeName("심청")
                .status("IN_PROGRESS")
                .priority("MEDIUM")
                .dueDate(LocalDateTime.now())
                .dueDayStatus("D-Day")
                .build(),
            MinutesDetailResponse.SimpleTodo.builder()
                .todoId("todo-5")
                .title("사용자 피드백 분석")
                .assigneeName("홍길동")
                .status("OVERDUE")
                .priority("LOW")
                .dueDate(LocalDateTime.now().minusDays(9))
                .dueDayStatus("D+9")
                .build()
        );
        
        int totalCount = todos.size();
        int completedCount = (int) todos.stream().filter(t -> "COMPLETED".equals(t.getStatus())).count();
        
        // With one completed out of five, progressPercentage is 1 * 100 / 5 = 20.
        return MinutesDetailResponse.TodoProgress.builder()
                .totalCount(totalCount)
                .completedCount(completedCount)
                .progressPercentage(calculateProgressPercentage(totalCount, completedCount))
                .todos(todos)
                .build();
    }
    
    /**
     * 샘플 관련 회의록 생성
     */
    private List<MinutesDetailResponse.RelatedMinutes> createSampleRelatedMinutes() {
        // Only the first of these three entries is used, through the subList(0, 1) in
        // createSampleAgenda; meeting dates are relative to now.
        return List.of(
            MinutesDetailResponse.RelatedMinutes.builder()
                .minutesId("minutes-002")
                .title("AI 기능 개선 회의")
                .meetingDate(LocalDateTime.now().minusDays(2))
                .author("전우치")
                .relevancePercentage(92)
                .relevanceLevel("HIGH")
                .summary("AI 요약 정확도 개선 방안 논의. BERT 모델 도입 및 학습 데이터 확보 계획 수립.")
                .build(),
            MinutesDetailResponse.RelatedMinutes.builder()
                .minutesId("minutes-003")
                .title("개발 리소스 계획 회의")
                .meetingDate(LocalDateTime.now().minusDays(3))
                .author("홍길동")
                .relevancePercentage(88)
                .relevanceLevel("MEDIUM")
                .summary("Q4 개발 리소스 현황 및 배분 계획. 신규 프로젝트 우선순위 협의.")
                .build(),
            MinutesDetailResponse.RelatedMinutes.builder()
                .minutesId("minutes-004")
                .title("경쟁사 분석 회의")
                .meetingDate(LocalDateTime.now().minusDays(5))
                .author("성춘향")
                .relevancePercentage(78)
                .relevanceLevel("MEDIUM")
                .summary("경쟁사 A, B, C 분석 결과. 우리의 차별점은 실시간 협업 및 검증 기능.")
                .build()
        );
    }
    
    /**
     * 샘플 안건 정보 생성
     */
    private List<MinutesDetailResponse.AgendaInfo> createSampleAgendas() {
        // Three agendas numbered 1 to 3; with two decisions each, they give the fallback dashboard
        // three key points and six decisions.
        return List.of(
            createSampleAgenda("신제품 기획 방향", 1),
            createSampleAgenda("개발 일정 및 리소스", 2),
            createSampleAgenda("마케팅 전략", 3)
        );
    }
    
    /**
     * 개별 샘플 안건 생성
     */
    private MinutesDetailResponse.AgendaInfo createSampleAgenda(String title, int order) {
        // Ids and titles derive from the order, so ("마케팅 전략", 3) gives agendaId "agenda-3" and
        // title "3. 마케팅 전략"; the summary text is the title plus a constant suffix.
        return MinutesDetailResponse.AgendaInfo.builder()
                .agendaId("agenda-" + order)
                .title(order + ". " + title)
                .orderIndex(order)
                .isVerified(true)
                .verifiedBy("검증자")
                .verifiedAt(LocalDateTime.now().minusHours(1))
                .aiSummary(MinutesDetailResponse.AiSummary.builder()
                    .content(title + "에 대한 AI 요약 내용입니다.")
                    .generatedAt(LocalDateTime.now().minusHours(2))
                    .modifiedAt(LocalDateTime.now().minusHours(1))
                    .build())
                .details(MinutesDetailResponse.AgendaDetails.builder()
                    .discussions(List.of("논의 사항 1", "논의 사항 2"))
                    .decisions(List.of("결정 사항 1", "결정 사항 2"))
                    .build())
                .relatedMinutes(createSampleRelatedMinutes().subList(0, 1))
                .build();
    }
    
    /**
     * AI 분석 결과로 대시보드 정보 강화
     * 회의록 내용을 AI 서비스에 전달하여 분석 결과를 조회하고, 없으면 분석 요청
     */
    private MinutesDetailResponse enhanceWithAiAnalysis(MinutesDetailResponse response, MinutesDTO minutesDTO, String userId, String userName) {
        // The gateway is asked for an analysis of this minutes id and its current text, which
        // extractContentForAiAnalysis assembles before the call.
        try {
            // 1. AI 분석 결과 조회
            Optional<AiAnalysisDTO> aiAnalysis = aiServiceGateway.getAiAnalysis(
                minutesDTO.getMinutesId(), extractContentForAiAnalysis(minutesDTO));
            
            // With an analysis the dashboard is replaced; without one, an analysis request event
            // is published and the response is returned unchanged. getMinutesDetail and
            // finalizeMinutes cache what this returns, so a detail cached without AI data stays
            // that way until the entry is evicted or rewritten.
            if (aiAnalysis.isPresent()) {
                // 2. AI 분석 결과로 대시보드 정보 업데이트
                MinutesDetailResponse updatedResponse = updateDashboardWithAiAnalysis(response, aiAnalysis.get());
                log.debug("AI 분석 결과로 대시보드 정보 업데이트 완료 - minutesId: {}", minutesDTO.getMinutesId());
                return updatedResponse;
            } else {
                // 3. 분석 결과가 없으면 AI 서비스에 분석 요청 이벤트 발행
                publishAiAnalysisRequest(minutesDTO, userId, userName);
                log.debug("AI 분석 요청 이벤트 발행 완료 - minutesId: {}", minutesDTO.getMinutesId());
            }
            
        } catch (Exception e) {
            log.warn("AI 분석 처리 중 오류 - minutesId: {}", minutesDTO.getMinutesId(), e);
            // AI 분석 실패해도 기본 응답은 정상 반환
        }
        
        // Exceptions from the gateway or the dashboard update only log a warning, so the caller
        // always receives at least the unenhanced response.
        return response;
    }
    
    /**
     * AI 분석을 위한 전체 컨텐츠 추출
     */
    private String extractContentForAiAnalysis(MinutesDTO minutesDTO) {
        // The text starts with a title line, adds a memo line only when the memo has non-blank
        // text, then one block per section: a blank line, an agenda title line, and the section
        // content when present. For title T, memo M and one section S with content C the result is
        // "제목: T\n메모: M\n\n안건: S\nC\n".
        StringBuilder content = new StringBuilder();
        content.append("제목: ").append(minutesDTO.getTitle()).append("\n");
        
        if (minutesDTO.getMemo() != null && !minutesDTO.getMemo().trim().isEmpty()) {
            content.append("메모: ").append(minutesDTO.getMemo()).append("\n");
        }
        
        // A section lookup failure keeps the title and memo lines already added, so the AI still
        // receives partial text.
        try {
            // 안건별 내용 추가
            List<MinutesSection> sections = minutesSectionService.getSectionsByMinutes(minutesDTO.getMinutesId());
            // Elements are checked with instanceof, and anything that is not a MinutesSection is
            // skipped silently.
            for (Object section : sections) {
                // MinutesSection 객체인지 확인하고 형 변환
                if (section instanceof com.evdalio.hgzero.meeting.biz.domain.MinutesSection minutesSection) {
                    content.append("\n안건: ").append(minutesSection.getTitle()).append("\n");
                    if (minutesSection.getContent() != null) {
                        content.append(minutesSection.getContent()).append("\n");
                    }
                }
            }
        } catch (Exception e) {
            log.warn("안건 내용 추출 실패 - minutesId: {}", minutesDTO.getMinutesId(), e);
        }
        
        return content.toString();
    }
    
    /**
     * AI 분석 결과로 대시보드 업데이트
     */
    private MinutesDetailResponse updateDashboardWithAiAnalysis(MinutesDetailResponse response, AiAnalysisDTO aiAnalysis) {
        // The AI result is applied only when a dashboard exists, the analysis has a result, and
        // that result has at least one key point; otherwise the response is returned untouched,
        // even if the result carries keywords or decisions.
        if (response.getDashboard() != null && aiAnalysis.getResult() != null) {
            var result = aiAnalysis.getResult();
            var dashboard = response.getDashboard();
            
            // Key Points 업데이트
            if (result.getKeyPoints() != null && !result.getKeyPoints().isEmpty()) {
                List<MinutesDetailResponse.KeyPoint> keyPoints = result.getKeyPoints().stream()
                    .map(kp -> MinutesDetailResponse.KeyPoint.builder()
                        .index(kp.getIndex())
                        .content(kp.getContent())
                        .build())
                    .collect(Collectors.toList());
                
                // 대시보드 업데이트는 불변 객체 패턴으로 처리
                var updatedDashboard = MinutesDetailResponse.DashboardInfo.builder()
                    .keyPoints(keyPoints)
                    .keywords(result.getKeywords() != null ? result.getKeywords() : dashboard.getKeywords())
                    .stats(dashboard.getStats())
                    .decisions(convertAiDecisions(result.getDecisions()))
                    .todoProgress(dashboard.getTodoProgress())
                    .relatedMinutes(convertAiRelatedMinutes(result.getRelatedMinutes()))
                    .build();
                
                // 새로운 response 객체 생성하여 반환
                return MinutesDetailResponse.builder()
                    .minutesId(response.getMinutesId())
                    .title(response.getTitle())
                    .memo(response.getMemo())
                    .status(response.getStatus())
                    .version(response.getVersion())
                    .createdAt(response.getCreatedAt())
                    .lastModifiedAt(response.getLastModifiedAt())
                    .createdBy(response.getCreatedBy())
                    .lastModifiedBy(response.getLastModifiedBy())
                    .meeting(response.getMeeting())
                    .dashboard(updatedDashboard)
                    .agendas(response.getAgendas())
                    .build();
            }
        }
        
        // Returning the original keeps the dashboard built from stored data.
        return response;
    }
    
    /**
     * AI 결정사항을 대시보드 결정사항으로 변환
     */
    private List<MinutesDetailResponse.Decision> convertAiDecisions(List<AiAnalysisDTO.Decision> aiDecisions) {
        // A null list becomes an empty mutable list, which still replaces the agenda-derived
        // decisions in the caller.
        if (aiDecisions == null) return new ArrayList<>();
        
        // Each AI decision gets a constant decider label, the current time and a constant
        // background; only its content comes from the analysis.
        return aiDecisions.stream()
            .map(decision -> MinutesDetailResponse.Decision.builder()
                .content(decision.getContent())
                .decidedBy("AI 분석")
                .decidedAt(LocalDateTime.now())
                .background("AI가 회의록에서 추출한 결정사항")
                .build())
            .collect(Collectors.toList());
    }
    
    /**
     * AI 관련 회의록을 대시보드 관련 회의록으로 변환
     */
    private List<MinutesDetailResponse.RelatedMinutes> convertAiRelatedMinutes(List<AiAnalysisDTO.RelatedMinutes> aiRelated) {
        // A null list becomes empty.
        if (aiRelated == null) return new ArrayList<>();
        
        // relevancePercentage truncates the score times 100, so 0.876 becomes 87; the level is
        // HIGH above 0.8, MEDIUM above 0.5 and LOW otherwise, with exact boundaries falling to the
        // lower level, so 0.8 is MEDIUM and 0.5 is LOW. The author is a constant label and the
        // AI's reason becomes the summary.
        return aiRelated.stream()
            .map(related -> MinutesDetailResponse.RelatedMinutes.builder()
                .minutesId(related.getMinutesId())
                .title(related.getTitle())
                .meetingDate(related.getMeetingDate())
                .author("시스템")
                .relevancePercentage((int) (related.getRelevanceScore() * 100))
                .relevanceLevel(related.getRelevanceScore() > 0.8 ? "HIGH" : 
                              related.getRelevanceScore() > 0.5 ? "MEDIUM" : "LOW")
                .summary(related.getReason())
                .build())
            .collect(Collectors.toList());
    }
    
    /**
     * AI 분석 요청 이벤트 발행
     */
    private void publishAiAnalysisRequest(MinutesDTO minutesDTO, String requesterId, String requesterName) {
        // The metadata uses the minutes' creation time as meeting date, a participant count
        // defaulting to 1, a constant 90 minutes, the minutes' creator as organizer and only the
        // requester as participant id. The content is assembled again for the event, which queries
        // the sections once more.
        try {
            // 회의 메타데이터 구성
            MinutesAnalysisRequestEvent.MeetingMeta meetingMeta = 
                MinutesAnalysisRequestEvent.MeetingMeta.builder()
                    .title(minutesDTO.getMeetingTitle())
                    .meetingDate(minutesDTO.getCreatedAt())  // 회의 날짜는 회의록 생성일을 기준으로
                    .participantCount(minutesDTO.getParticipantCount() != null ? 
                        minutesDTO.getParticipantCount() : 1)
                    .durationMinutes(90)  // 기본 90분
                    .organizerId(minutesDTO.getCreatedBy())
                    .participantIds(new String[]{requesterId})  // 요청자만 포함
                    .build();
            
            // 분석 요청 이벤트 생성
            MinutesAnalysisRequestEvent requestEvent = 
                MinutesAnalysisRequestEvent.create(
                    minutesDTO.getMinutesId(),
                    minutesDTO.getMeetingId(),
                    requesterId,
                    requesterName,
                    extractContentForAiAnalysis(minutesDTO),
                    meetingMeta
                );
            
            // 이벤트 발행
            eventPublisher.publishMinutesAnalysisRequest(requestEvent);
            
            log.info("AI 분석 요청 이벤트 발행 완료 - minutesId: {}, eventId: {}", 
                    minutesDTO.getMinutesId(), requestEvent.getEventId());
            
        } catch (Exception e) {
            // Publishing failures are logged and swallowed, so the detail request still succeeds
            // without an analysis request having been sent.
            log.error("AI 분석 요청 이벤트 발행 실패 - minutesId: {}", minutesDTO.getMinutesId(), e);
        }
    }
    
    /**
     * 회의 실제 소요 시간 계산
     */
    private int calculateActualMeetingDuration(String meetingId) {
        // Loads the meeting by id; a missing start or end time gives the default 90 minutes, and
        // any lookup failure also gives 90.
        try {
            var meeting = meetingService.getMeeting(meetingId);
            if (meeting.getStartedAt() == null || meeting.getEndedAt() == null) {
                return 90; // 기본값
            }
            
            // Duration.toMinutes truncates, so 14:00 to 15:25:59 gives 85; an end before the start
            // gives a negative value, which is clamped to 0.
            long minutes = java.time.Duration.between(meeting.getStartedAt(), meeting.getEndedAt()).toMinutes();
            return (int) Math.max(minutes, 0); // 최소 0분
            
        } catch (Exception e) {
            log.warn("회의 시간 계산 실패 - meetingId: {}", meetingId, e);
            return 90; // 기본값
        }
    }
    
    /**
     * AI 분석 결과에서 관련 회의록 목록 조회
     */
    private List<MinutesDetailResponse.RelatedMinutes> getRelatedMinutesFromAI(String minutesId) {
        // Reads only the cached analysis, never the gateway, so related minutes appear here only
        // after an analysis has been cached for this id.
        try {
            // 캐시에서 AI 분석 결과 조회
            Optional<AiAnalysisDTO> aiAnalysis = cacheService.getAiAnalysis(minutesId);
            
            // A cached analysis without a result counts as absent.
            if (aiAnalysis.isPresent() && aiAnalysis.get().getResult() != null) {
                return convertAiRelatedMinutes(aiAnalysis.get().getResult().getRelatedMinutes());
            }
            
            return new ArrayList<>();
        } catch (Exception e) {
            log.warn("AI 관련회의록 조회 실패 - minutesId: {}", minutesId, e);
            return new ArrayList<>();
        }
    }
    
    /**
     * 회의 실제 소요 시간 계산 (Meeting 객체로부터)
     */
    private int calculateActualDuration(Meeting meeting) {
        // Chosen over the Object overload for Meeting arguments, as in buildMeetingInfo; it
        // applies the same rules as calculateActualMeetingDuration to an already loaded meeting:
        // 90 when a start or end time is missing, otherwise whole minutes clamped at 0.
        try {
            if (meeting.getStartedAt() == null || meeting.getEndedAt() == null) {
                return 90;
            }
            // A start of 10:00 and end of 11:30 give 90; an end of 09:50 with a start of 10:00
            // gives 0.
            long minutes = java.time.Duration.between(meeting.getStartedAt(), meeting.getEndedAt()).toMinutes();
            return (int) Math.max(minutes, 0);
        } catch (Exception e) {
            log.warn("회의 시간 계산 실패", e);
            return 90;
        }
    }
}
