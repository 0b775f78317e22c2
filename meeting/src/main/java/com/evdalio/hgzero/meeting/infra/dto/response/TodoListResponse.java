package com.evdalio.hgzero.meeting.infra.dto.response;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 투두 목록 조회 API 응답 DTO
 * 
 * 기능: 회의록에서 추출된 Todo 아이템 목록을 조회
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TodoListResponse {
    
    /**
     * 투두 목록
     */
    private List<TodoItem> todoList;
    
    /**
     * 전체 개수
     */
    private long totalCount;
    
    /**
     * 현재 페이지 (페이징 처리 시)
     */
    private int currentPage;
    
    /**
     * 총 페이지 수
     */
    private int totalPages;
    
    /**
     * 개별 투두 아이템
     */
    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class TodoItem {
        
        /**
         * 투두 ID
         */
        private String todoId;
        
        /**
         * 투두 제목
         */
        private String title;
        
        /**
         * 투두 설명
         */
        private String description;
        
        /**
         * 담당자 ID
         */
        private String assigneeId;
        
        /**
         * 담당자 이름
         */
        private String assigneeName;
        
        /**
         * 우선순위
         */
        private String priority;
        
        /**
         * 상태
         */
        private String status;
        
        /**
         * 마감일
         */
        private LocalDateTime dueDate;
        
        /**
         * 생성 시간
         */
        private LocalDateTime createdAt;
        
        /**
         * 완료 시간
         */
        private LocalDateTime completedAt;
        
        /**
         * 완료한 사용자 ID
         */
        private String completedBy;
        
        /**
         * 관련 회의록 ID
         */
        private String minutesId;
        
        /**
         * 관련 회의록 제목
         */
        private String minutesTitle;
        
        /**
         * 관련 회의 ID
         */
        private String meetingId;
        
        /**
         * 관련 회의 제목
         */
        private String meetingTitle;
    }
}
