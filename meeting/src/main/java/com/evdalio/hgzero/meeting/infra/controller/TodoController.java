package com.evdalio.hgzero.meeting.infra.controller;

import com.evdalio.hgzero.common.dto.ApiResponse;
import com.evdalio.hgzero.meeting.biz.domain.Todo;
import com.evdalio.hgzero.meeting.biz.dto.TodoDTO;
import com.evdalio.hgzero.meeting.biz.service.TodoService;
import com.evdalio.hgzero.meeting.biz.usecase.in.todo.CreateTodoUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.todo.UpdateTodoUseCase;
import com.evdalio.hgzero.meeting.infra.cache.CacheService;
import com.evdalio.hgzero.meeting.infra.dto.request.CreateTodoRequest;
import com.evdalio.hgzero.meeting.infra.dto.request.UpdateTodoRequest;
import com.evdalio.hgzero.meeting.infra.dto.response.TodoListResponse;
import com.evdalio.hgzero.meeting.infra.event.publisher.EventPublisher;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.ResponseEntity;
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
 * Todo 관리 Controller
 */
@Slf4j
@RestController
@RequestMapping("/api/meetings/todos")
@RequiredArgsConstructor
@Tag(name = "Todo", description = "Todo 관리 API")
public class TodoController {

    private final TodoService todoService;
    /**
     * Shared by reads and writes: getTodoList reads and fills it, and the writes evict from it, so
     * a write that skips an eviction leaves stale list or dashboard data behind.
     */
    private final CacheService cacheService;
    /**
     * Receives the assignment and completion notices; depending on configuration, the injected
     * implementation either sends them to Event Hub or only logs them.
     */
    private final EventPublisher eventPublisher;

    // ================================
    // 기본 CRUD API
    // ================================

    /**
     * Todo 생성
     */
    @PostMapping
    @Operation(summary = "Todo 생성", description = "새로운 Todo를 생성하고 담당자에게 할당합니다")
    @ApiResponses({
            @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "200", description = "생성 성공"),
            @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "400", description = "잘못된 요청"),
            @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "401", description = "인증 실패")
    })
    public ResponseEntity<ApiResponse<TodoListResponse.TodoItem>> createTodo(
            @RequestHeader("X-User-Id") String userId,
            @RequestHeader("X-User-Name") String userName,
            @Valid @RequestBody CreateTodoRequest request) {
        log.info("Todo 생성 요청 - userId: {}, minutesId: {}, title: {}, assigneeId: {}", 
                userId, request.getMinutesId(), request.getTitle(), request.getAssigneeId());
        
        // Creation, eviction and publishing share this try, so a failure in an eviction or in
        // publishing comes after createTodo has returned, yet still reaches the client as a 400.
        try {
            // Todo 생성
            CreateTodoUseCase.CreateTodoCommand createCommand = new CreateTodoUseCase.CreateTodoCommand(
                request.getMinutesId(),
                null, // sectionId
                request.getTitle(),
                request.getDescription(),
                request.getAssigneeId(),
                request.getDueDate(),
                request.getPriority(),
                request.getAssigneeName()
            );

            Todo createdTodo = todoService.createTodo(createCommand);
            TodoDTO todoDTO = TodoDTO.from(createdTodo);
            
            // 응답 생성
            TodoListResponse.TodoItem response = convertToTodoItem(todoDTO);
            
            // 캐시 무효화
            cacheService.evictCacheTodoList(request.getAssigneeId());
            // These evictions take the assignee and minutes IDs from the request rather than from
            // createdTodo, so they clear the entries for the values the caller sent.
            cacheService.evictCacheMinutesDetail(request.getMinutesId());
            cacheService.evictCacheDashboard(request.getAssigneeId());
            
            // 이벤트 발행
            eventPublisher.publishTodoAssigned(
                createdTodo.getTodoId(),
                createdTodo.getTitle(),
                request.getAssigneeId(),
                request.getAssigneeName(),
                userId,
                userName,
                request.getDueDate()
            );
            
            // Publishing runs before this line, so a success log means the event call returned
            // without throwing.
            log.info("Todo 생성 성공 - todoId: {}", createdTodo.getTodoId());
            return ResponseEntity.ok(ApiResponse.success(response));
            
        } catch (Exception e) {
            // The exception comes after the two placeholders, so SLF4J logs its stack trace
            // instead of formatting it into the message.
            log.error("Todo 생성 실패 - minutesId: {}, title: {}", request.getMinutesId(), request.getTitle(), e);
            // The body carries only a generic message; the cause is kept only in the server log.
            return ResponseEntity.badRequest()
                .body(ApiResponse.errorWithType("Todo 생성에 실패했습니다"));
        }
    }

    /**
     * Todo 수정
     */
    @PatchMapping("/{todoId}")
    @Operation(summary = "Todo 수정", description = "Todo 정보를 수정합니다")
    public ResponseEntity<ApiResponse<TodoListResponse.TodoItem>> updateTodo(
            @RequestHeader("X-User-Id") String userId,
            @RequestHeader("X-User-Name") String userName,
            @Parameter(description = "Todo ID") @PathVariable String todoId,
            @Valid @RequestBody UpdateTodoRequest request) {

        log.info("Todo 수정 요청 - userId: {}, todoId: {}", userId, todoId);

        // The assignee is read before updateTodo so the previous owner's list and dashboard can
        // still be evicted after a reassignment; if getTodo fails, the update never runs.
        try {
            // Todo 수정 (담당자가 바뀌면 이전 담당자의 캐시도 무효화)
            String previousAssigneeId = todoService.getTodo(todoId).getAssigneeId();
            // Every request field is passed through as is, and how null fields are treated is left
            // to the service.
            Todo updatedTodo = todoService.updateTodo(new UpdateTodoUseCase.UpdateTodoCommand(
                    todoId,
                    request.getTitle(),
                    request.getDescription(),
                    request.getAssigneeId(),
                    request.getDueDate(),
                    request.getPriority(),
                    request.getAssigneeName()
            ));

            // DTO 변환
            TodoDTO todoDTO = TodoDTO.from(updatedTodo);
            TodoListResponse.TodoItem response = convertToTodoItem(todoDTO);

            // 캐시 무효화
            cacheService.evictCacheTodoDetail(todoId);
            cacheService.evictCacheTodoList(updatedTodo.getAssigneeId());
            cacheService.evictCacheDashboard(updatedTodo.getAssigneeId());
            cacheService.evictCacheTodoList(previousAssigneeId);
            cacheService.evictCacheDashboard(previousAssigneeId);
            cacheService.evictCacheMinutesDetail(updatedTodo.getMinutesId());

            log.info("Todo 수정 성공 - todoId: {}", todoId);
            // Unlike create and complete, an update publishes no event, even when the assignee
            // changes.
            return ResponseEntity.ok(ApiResponse.success(response));

        } catch (Exception e) {
            log.error("Todo 수정 실패 - todoId: {}", todoId, e);
            return ResponseEntity.badRequest()
                    .body(ApiResponse.errorWithType("Todo 수정에 실패했습니다"));
        }
    }

    /**
     * Todo 완료
     */
    @PatchMapping("/{todoId}/complete")
    @Operation(summary = "Todo 완료", description = "Todo를 완료 상태로 변경합니다")
    public ResponseEntity<ApiResponse<TodoListResponse.TodoItem>> completeTodo(
            @RequestHeader("X-User-Id") String userId,
            @RequestHeader("X-User-Name") String userName,
            @Parameter(description = "Todo ID") @PathVariable String todoId) {

        log.info("Todo 완료 요청 - userId: {}, todoId: {}", userId, todoId);

        try {
            // Todo 완료 처리
            Todo completedTodo = todoService.completeTodo(todoId);

            // DTO 변환
            TodoDTO todoDTO = TodoDTO.from(completedTodo);
            TodoListResponse.TodoItem response = convertToTodoItem(todoDTO);

            // 캐시 무효화
            cacheService.evictCacheTodoDetail(todoId);
            cacheService.evictCacheTodoList(todoDTO.getAssigneeId());
            cacheService.evictCacheMinutesDetail(todoDTO.getMinutesId());
            cacheService.evictCacheDashboard(todoDTO.getAssigneeId());

            // 이벤트 발행
            eventPublisher.publishTodoCompleted(
                    todoDTO.getTodoId(),
                    todoDTO.getTitle(),
                    todoDTO.getAssigneeId(),
                    todoDTO.getAssigneeName(),
                    userId, // completedBy
                    userName
            );

            // Reaching here means publishTodoCompleted returned. The header user was sent as the
            // completer, and that user need not be the assignee.
            log.info("Todo 완료 성공 - todoId: {}", todoId);
            return ResponseEntity.ok(ApiResponse.success(response));

        } catch (Exception e) {
            // As in createTodo, a failure in an eviction or in publishing after completeTodo has
            // returned still answers 400.
            log.error("Todo 완료 실패 - todoId: {}", todoId, e);
            return ResponseEntity.badRequest()
                    .body(ApiResponse.errorWithType("Todo 완료 처리에 실패했습니다"));
        }
    }

    // ================================
    // Todo 조회 API (1개)
    // ================================

    /**
     * Todo 목록 조회
     */
    @GetMapping
    @Operation(summary = "Todo 목록 조회", description = "사용자의 Todo 목록을 조회합니다")
    public ResponseEntity<ApiResponse<TodoListResponse>> getTodoList(
            @RequestHeader("X-User-Id") String userId,
            @RequestHeader("X-User-Name") String userName,
            @Parameter(description = "담당자 ID (미지정 시 요청자 ID)") @RequestParam(required = false) String assigneeId,
            @Parameter(description = "Todo 상태 (PENDING, IN_PROGRESS, COMPLETED)") @RequestParam(required = false) String status,
            @Parameter(description = "페이지 번호 (0부터 시작)") @RequestParam(defaultValue = "0") int page,
            @Parameter(description = "페이지 크기") @RequestParam(defaultValue = "20") int size,
            @Parameter(description = "정렬 기준 (createdAt, dueDate, priority)") @RequestParam(defaultValue = "dueDate") String sortBy,
            @Parameter(description = "정렬 방향 (asc, desc)") @RequestParam(defaultValue = "asc") String sortDir) {

        // assigneeId가 없으면 요청자 ID 사용
        String targetAssigneeId = (assigneeId != null) ? assigneeId : userId;
        
        log.info("Todo 목록 조회 요청 - userId: {}, assigneeId: {}, status: {}, page: {}, size: {}", 
                userId, targetAssigneeId, status, page, size);

        try {
            // 캐시 확인
            String cacheKey = String.format("todos:list:%s:%s:%d:%d:%s:%s", 
                    targetAssigneeId, status, page, size, sortBy, sortDir);
            TodoListResponse cachedResponse = cacheService.getCachedTodoList(cacheKey);
            if (cachedResponse != null) {
                log.debug("캐시된 Todo 목록 반환 - assigneeId: {}", targetAssigneeId);
                return ResponseEntity.ok(ApiResponse.success(cachedResponse));
            }

            // 정렬 설정
            Sort.Direction direction = sortDir.equalsIgnoreCase("desc") ? 
                    Sort.Direction.DESC : Sort.Direction.ASC;
            // Any sortDir other than a case-insensitive "desc", for example "down", sorts
            // ascending. PageRequest.of rejects a negative page or a size below 1 with
            // IllegalArgumentException, which the catch turns into 400. sortBy is used unchecked
            // as the sort property.
            Pageable pageable = PageRequest.of(page, size, Sort.by(direction, sortBy));

            // Todo 목록 조회
            Page<TodoDTO> todoPage = todoService.getTodoListByAssigneeId(
                    targetAssigneeId, status, pageable);

            // 응답 생성
            List<TodoListResponse.TodoItem> todoItems = todoPage.getContent().stream()
                    .map(this::convertToTodoItem)
                    .collect(Collectors.toList());

            TodoListResponse response = TodoListResponse.builder()
                    .todoList(todoItems)
                    .totalCount(todoPage.getTotalElements())
                    .currentPage(page)
                    .totalPages(todoPage.getTotalPages())
                    .build();

            // 캐시 저장
            cacheService.cacheTodoList(cacheKey, response);

            log.info("Todo 목록 조회 성공 - assigneeId: {}, count: {}", targetAssigneeId, todoItems.size());
            return ResponseEntity.ok(ApiResponse.success(response));

        } catch (Exception e) {
            log.error("Todo 목록 조회 실패 - assigneeId: {}", targetAssigneeId, e);
            // A failed query stores nothing in the cache, so the next identical request asks the
            // service again.
            return ResponseEntity.badRequest()
                    .body(ApiResponse.errorWithType("Todo 목록 조회에 실패했습니다"));
        }
    }

    // ================================
    // 유틸리티 메서드
    // ================================

    /**
     * TodoDTO를 TodoItem으로 변환
     */
    private TodoListResponse.TodoItem convertToTodoItem(TodoDTO todoDTO) {
        return TodoListResponse.TodoItem.builder()
                .todoId(todoDTO.getTodoId())
                .title(todoDTO.getTitle())
                .description(todoDTO.getDescription())
                .assigneeId(todoDTO.getAssigneeId())
                .assigneeName(todoDTO.getAssigneeName())
                .priority(todoDTO.getPriority())
                .status(todoDTO.getStatus())
                .dueDate(todoDTO.getDueDate() != null ? todoDTO.getDueDate().atStartOfDay() : null)
                .createdAt(todoDTO.getCreatedAt())
                .completedAt(todoDTO.getCompletedAt())
                .completedBy(todoDTO.getCompletedBy())
                .minutesId(todoDTO.getMinutesId())
                .minutesTitle(todoDTO.getMinutesTitle())
                .meetingId(todoDTO.getMeetingId())
                .meetingTitle(todoDTO.getMeetingTitle())
                .build();
    }
}
