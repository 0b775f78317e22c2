package com.evdalio.hgzero.meeting.infra.dto.request;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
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
public class CreateTodoRequest {

    /**
     * Unlike the NotBlank fields below, an empty string passes this null-only check.
     */
    @NotNull(message = "회의록 ID는 필수입니다")
    private String minutesId;

    @NotBlank(message = "Todo 제목은 필수입니다")
    @Size(max = 100, message = "Todo 제목은 100자 이내여야 합니다")
    private String title;

    @Size(max = 500, message = "Todo 설명은 500자 이내여야 합니다")
    private String description;

    @NotBlank(message = "담당자 ID는 필수입니다")
    private String assigneeId;

    @NotBlank(message = "담당자 이름은 필수입니다")
    private String assigneeName;

    @NotNull(message = "예정 완료일은 필수입니다")
    private LocalDate dueDate;

    @NotBlank(message = "우선순위는 필수입니다")
    private String priority;
}
