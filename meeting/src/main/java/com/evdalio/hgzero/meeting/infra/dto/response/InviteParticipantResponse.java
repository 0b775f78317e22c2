/*
 * Reports the result of inviting a participant to a meeting. The of factory fills the all-args
 * constructor with success set to true and a fixed confirmation message. The no-args constructor
 * leaves every field unset.
 */
package com.evdalio.hgzero.meeting.infra.dto.response;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 참석자 초대 응답 DTO
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "참석자 초대 응답")
public class InviteParticipantResponse {

    @Schema(description = "회의 ID", example = "123e4567-e89b-12d3-a456-426614174000")
    private String meetingId;

    @Schema(description = "초대된 참석자 이메일", example = "newparticipant@example.com")
    private String invitedEmail;

    /**
     * A primitive boolean, so an instance made with the no-args constructor reports false here.
     */
    @Schema(description = "초대 성공 여부", example = "true")
    private boolean success;

    @Schema(description = "메시지", example = "참석자 초대가 완료되었습니다. 이메일을 확인해주세요.")
    private String message;
    
    /**
     * 초대 응답 생성
     *
     * @param meetingId 회의 ID
     * @param email 초대된 이메일
     * @return 응답 DTO
     */
    public static InviteParticipantResponse of(String meetingId, String email) {
        // Arguments follow the field declaration order that @AllArgsConstructor uses; meetingId
        // and email are both Strings, so reordering those fields would swap them without a compile
        // error.
        return new InviteParticipantResponse(
            meetingId,
            email,
            true,
            "참석자 초대가 완료되었습니다. 이메일을 확인해주세요."
        );
    }
}
