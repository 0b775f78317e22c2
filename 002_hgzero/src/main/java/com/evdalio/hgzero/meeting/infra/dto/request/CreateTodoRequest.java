package com.evdalio.hgzero.meeting.infra.dto.request;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * These constraints apply only when a validator runs, not when an instance is built through the
 * builder.
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CreateTodoRequest {

    /**
     * Unlike the other strings, this only rejects null, so an empty or blank ID passes.
     */
    @NotNull(message = "회의록 ID는 필수입니다")
    private String minutesId;

    @NotBlank(message = "Todo 제목은 필수입니다")
    @Size(max = 100, message = "Todo 제목은 100자 이내여야 합니다")
    private String title;

    @NotBlank(message = "담당자 ID는 필수입니다")
    private String assigneeId;

    @NotBlank(message = "담당자 이름은 필수입니다")
    private String assigneeName;

    @NotNull(message = "예정 완료일은 필수입니다")
    private LocalDate dueDate;
}
