package com.evdalio.hgzero.meeting.biz.usecase.in.meeting;

/**
 * 회의 참가자 초대 Use Case
 */
public interface InviteParticipantUseCase {

    /**
     * 참가자 초대
     */
    void inviteParticipant(InviteParticipantCommand command);

    /**
     * 참가자 초대 커맨드
     */
    record InviteParticipantCommand(
            String meetingId,
            String email,
            String inviterName,
            String frontendUrl
    ) {}
}
