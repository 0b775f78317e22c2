package com.evdalio.hgzero.stt.repository.entity;

import com.evdalio.hgzero.common.entity.BaseTimeEntity;
import com.evdalio.hgzero.stt.domain.Recording;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 녹음 Entity
 */
@Entity
@Table(name = "recordings")
@Getter
@Builder
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@ToString
public class RecordingEntity extends BaseTimeEntity {

    /**
     * Primary key supplied by the caller through the builder, since no generation strategy is
     * declared; at most 50 characters.
     */
    @Id
    @Column(name = "recording_id", length = 50)
    private String recordingId;

    /**
     * Required link to the owning meeting, stored as a plain string with no JPA relationship.
     */
    @Column(name = "meeting_id", length = 50, nullable = false)
    private String meetingId;

    @Column(name = "session_id", length = 50, nullable = false)
    private String sessionId;

    /**
     * Stored by constant name, so renaming a RecordingStatus constant leaves existing rows with
     * names that no longer match.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "status", length = 20, nullable = false)
    private Recording.RecordingStatus status;

    @Column(name = "start_time")
    private LocalDateTime startTime;

    @Column(name = "end_time")
    private LocalDateTime endTime;

    /**
     * Seconds, per stop; left null until start sets it to 0.
     */
    @Column(name = "duration")
    private Integer duration;

    @Column(name = "file_size")
    private Long fileSize;

    @Column(name = "storage_path", length = 500)
    private String storagePath;

    /**
     * Required column, so a builder call without language fails at insert time rather than here.
     */
    @Column(name = "language", length = 10, nullable = false)
    private String language;

    @Column(name = "speaker_count")
    private Integer speakerCount;

    @Column(name = "segment_count")
    private Integer segmentCount;

    /**
     * Entity -> Domain 변환
     */
    public Recording toDomain() {
        // Copies all twelve columns; createdAt and updatedAt from BaseTimeEntity are not passed to
        // the domain object.
        return Recording.builder()
                .recordingId(this.recordingId)
                .meetingId(this.meetingId)
                .sessionId(this.sessionId)
                .status(this.status)
                .startTime(this.startTime)
                .endTime(this.endTime)
                .duration(this.duration)
                .fileSize(this.fileSize)
                .storagePath(this.storagePath)
                .language(this.language)
                .speakerCount(this.speakerCount)
                .segmentCount(this.segmentCount)
                .build();
    }

    /**
     * Domain -> Entity 변환
     */
    public static RecordingEntity fromDomain(Recording recording) {
        // Builds a new, unsaved entity field by field; any audit timestamps come from
        // BaseTimeEntity, not from the domain object.
        return RecordingEntity.builder()
                .recordingId(recording.getRecordingId())
                .meetingId(recording.getMeetingId())
                .sessionId(recording.getSessionId())
                .status(recording.getStatus())
                .startTime(recording.getStartTime())
                .endTime(recording.getEndTime())
                .duration(recording.getDuration())
                .fileSize(recording.getFileSize())
                .storagePath(recording.getStoragePath())
                .language(recording.getLanguage())
                .speakerCount(recording.getSpeakerCount())
                .segmentCount(recording.getSegmentCount())
                .build();
    }

    /**
     * 상태 업데이트
     */
    public void updateStatus(Recording.RecordingStatus newStatus) {
        // Sets any status with no transition check, unlike start and stop, which also touch their
        // time fields.
        this.status = newStatus;
    }

    /**
     * 녹음 시작 (RECORDING)
     */
    public void start(LocalDateTime startTime) {
        // Marks the row as recording and resets duration to 0 so a restarted row does not keep the
        // previous length; endTime and fileSize are left as they were.
        this.status = Recording.RecordingStatus.RECORDING;
        this.startTime = startTime;
        this.duration = 0;
    }

    /**
     * 녹음 중지 (STOPPED): 종료 시각, 길이(초), 파일 크기
     */
    public void stop(LocalDateTime endTime, Integer duration, Long fileSize) {
        // Overwrites all three values with whatever is passed, nulls included, e.g. stop(t, 125,
        // 2048000L) records a 125-second recording.
        this.status = Recording.RecordingStatus.STOPPED;
        this.endTime = endTime;
        this.duration = duration;
        this.fileSize = fileSize;
    }

    /**
     * 화자 수, 세그먼트 수 업데이트
     */
    public void updateSpeakerCount(Integer speakerCount) {
        this.speakerCount = speakerCount;
    }

    /**
     * Replaces the stored count with the given value; it does not add to it.
     */
    public void updateSegmentCount(Integer segmentCount) {
        this.segmentCount = segmentCount;
    }
}
