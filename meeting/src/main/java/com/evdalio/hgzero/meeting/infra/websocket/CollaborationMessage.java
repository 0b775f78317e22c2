/*
 * Message that is read from and written to WebSocket JSON for live minutes editing. Jackson builds
 * it through the no-argument constructor and the setters, and any JSON fields not listed here are
 * dropped.
 */
package com.evdalio.hgzero.meeting.infra.websocket;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 실시간 협업 메시지 (WebSocket)
 * type: SECTION_UPDATE, SECTION_LOCK, SECTION_UNLOCK, CURSOR_MOVE, TYPING_*, ERROR ...
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CollaborationMessage {

    private String type;
    private String minutesId;
    private String sectionId;
    private String content;
    private String userId;
    private String userName;
    private String message;
    /**
     * Typed as Object, so Jackson binds whatever JSON shape arrives, for example a map for a JSON
     * object.
     */
    private Object position;
    /**
     * A primitive, so it reads 0 when the field is absent.
     */
    private long timestamp;
}
