/*
 * Maps one row of the transcript_segments table, one recognised piece of text, to and from the
 * TranscriptSegment domain object. Each segment points at its recording by id and carries its own
 * speaker id and name columns with no JPA relationship. Changing a SpeakerEntity's name therefore
 * leaves existing segment rows unchanged until updateSpeakerInfo rewrites them.
 */
package com.evdalio.hgzero.stt.repository.entity;

import com.evdalio.hgzero.common.entity.BaseTimeEntity;
import com.evdalio.hgzero.stt.domain.TranscriptSegment;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 전사 세그먼트 Entity
 */
@Entity
@Table(name = "transcript_segments")
@Getter
@Builder
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@ToString
public class TranscriptSegmentEntity extends BaseTimeEntity {

    /**
     * Caller-assigned primary key, up to 50 characters.
     */
    @Id
    @Column(name = "segment_id", length = 50)
    private String segmentId;

    /**
     * Nullable, so a segment can be stored before any transcript id is known; recordingId below is
     * the required link.
     */
    @Column(name = "transcript_id", length = 50)
    private String transcriptId;

    @Column(name = "recording_id", length = 50, nullable = false)
    private String recordingId;

    /**
     * Large-object text in a TEXT column, so segment length is not capped by a varchar size.
     */
    @Lob
    @Column(name = "text", columnDefinition = "TEXT", nullable = false)
    private String text;

    @Column(name = "speaker_id", length = 50)
    private String speakerId;

    @Column(name = "speaker_name", length = 100)
    private String speakerName;

    /**
     * Required Long position of the segment; its unit is set by whoever builds the segment.
     */
    @Column(name = "timestamp", nullable = false)
    private Long timestamp;

    @Column(name = "duration")
    private Double duration;

    @Column(name = "confidence")
    private Double confidence;

    @Column(name = "warning_flag")
    private Boolean warningFlag;

    /**
     * Nullable position of the chunk the segment came from.
     */
    @Column(name = "chunk_index")
    private Integer chunkIndex;

    /**
     * Entity -> Domain 변환
     */
    public TranscriptSegment toDomain() {
        // Passes createdAt from BaseTimeEntity but not updatedAt.
        return TranscriptSegment.builder()
                .segmentId(this.segmentId)
                .transcriptId(this.transcriptId)
                .recordingId(this.recordingId)
                .text(this.text)
                .speakerId(this.speakerId)
                .speakerName(this.speakerName)
                .timestamp(this.timestamp)
                .duration(this.duration)
                .confidence(this.confidence)
                .warningFlag(this.warningFlag)
                .chunkIndex(this.chunkIndex)
                .createdAt(this.getCreatedAt())
                .build();
    }

    /**
     * Domain -> Entity 변환
     */
    public static TranscriptSegmentEntity fromDomain(TranscriptSegment segment) {
        // Copies the eleven own columns into a new, unsaved entity; audit timestamps are not taken
        // from the domain object.
        return TranscriptSegmentEntity.builder()
                .segmentId(segment.getSegmentId())
                .transcriptId(segment.getTranscriptId())
                .recordingId(segment.getRecordingId())
                .text(segment.getText())
                .speakerId(segment.getSpeakerId())
                .speakerName(segment.getSpeakerName())
                .timestamp(segment.getTimestamp())
                .duration(segment.getDuration())
                .confidence(segment.getConfidence())
                .warningFlag(segment.getWarningFlag())
                .chunkIndex(segment.getChunkIndex())
                .build();
    }

    /**
     * 화자 정보 업데이트
     */
    public void updateSpeakerInfo(String speakerId, String speakerName) {
        // Sets id and name in one call so the two speaker columns stay paired; nulls clear both.
        this.speakerId = speakerId;
        this.speakerName = speakerName;
    }
}
