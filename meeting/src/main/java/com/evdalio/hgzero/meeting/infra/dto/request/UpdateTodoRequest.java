package com.evdalio.hgzero.meeting.infra.dto.request;

import jakarta.validation.constraints.Size;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UpdateTodoRequest {

    /**
     * Null and empty titles both pass; only a length above 100 fails.
     */
    @Size(max = 100, message = "Todo 제목은 100자 이내여야 합니다")
    private String title;

    @Size(max = 500, message = "Todo 설명은 500자 이내여야 합니다")
    private String description;

    private String assigneeId;

    private String assigneeName;

    private LocalDate dueDate;

    private String priority;
}
