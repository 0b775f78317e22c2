/*
 * Holds the input for editing minutes: a required non-blank title and an optional memo.
 */
package com.evdalio.hgzero.meeting.infra.dto.request;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의록 수정 요청 DTO
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class UpdateMinutesRequest {
    
    @NotBlank(message = "회의록 제목은 필수입니다")
    @Size(max = 200, message = "회의록 제목은 200자 이내여야 합니다")
    private String title;
    
    @Size(max = 1000, message = "메모는 1000자 이내여야 합니다")
    private String memo;
}
