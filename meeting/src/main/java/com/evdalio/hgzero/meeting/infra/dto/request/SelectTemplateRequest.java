/*
 * Holds the identifier of the meeting template a client picks.
 */
package com.evdalio.hgzero.meeting.infra.dto.request;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 템플릿 선택 요청 DTO
 */
@Getter
@Setter
@NoArgsConstructor
@Schema(description = "템플릿 선택 요청")
public class SelectTemplateRequest {

    /**
     * Only NotBlank is enforced here; allowableValues lists the four documented ids in the API
     * schema but does not reject other non-blank strings.
     */
    @NotBlank(message = "템플릿 ID는 필수입니다")
    @Schema(description = "템플릿 ID", example = "general", 
            allowableValues = {"general", "scrum", "kickoff", "weekly"}, 
            required = true)
    private String templateId;
}
