/*
 * Immutable snapshot of one recording session linked to a meeting and a session, with its status,
 * timing, file size, storage path, language and counts; Lombok supplies the builder, getters and
 * toString, so any change means building a new instance.
 */
package com.evdalio.hgzero.stt.domain;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * 녹음 세션 도메인
 */
@Getter
@Builder
@ToString
public class Recording {
    private final String recordingId;
    private final String meetingId;
    private final String sessionId;
    private final RecordingStatus status;
    private final LocalDateTime startTime;
    private final LocalDateTime endTime;
    private final Integer duration;
    private final Long fileSize;
    private final String storagePath;
    private final String language;
    private final Integer speakerCount;
    private final Integer segmentCount;
    
    /**
     * Lifecycle states, each paired with a Korean display label that getDescription returns.
     */
    public enum RecordingStatus {
        READY("준비"), RECORDING("녹음중"), STOPPED("중지됨"), 
        COMPLETED("완료"), ERROR("오류");
        
        private final String description;
        
        RecordingStatus(String description) {
            this.description = description;
        }
        
        public String getDescription() {
            return description;
        }
    }
}
