/*
 * Composite key built from a meeting id and a user id. Two keys are equal only when both parts
 * match by Objects.equals. hashCode hashes the same two parts in the same order, so equal keys
 * always hash alike.
 */
package com.evdalio.hgzero.meeting.infra.gateway.entity;

import java.io.Serializable;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의 참석자 복합 키 (meetingId + userId)
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class MeetingParticipantId implements Serializable {

    private String meetingId;
    private String userId;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The pattern test returns false for null and for other types, and it binds the cast value
        // to that.
        if (!(o instanceof MeetingParticipantId that)) {
            return false;
        }
        return Objects.equals(meetingId, that.meetingId) && Objects.equals(userId, that.userId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(meetingId, userId);
    }
}
