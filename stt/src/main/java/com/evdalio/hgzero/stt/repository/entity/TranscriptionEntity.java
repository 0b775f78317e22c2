package com.evdalio.hgzero.stt.repository.entity;

import com.evdalio.hgzero.common.entity.BaseTimeEntity;
import com.evdalio.hgzero.stt.domain.Transcription;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 전사 결과 엔티티
 */
@Entity
@Table(name = "transcriptions")
@Getter
@Builder
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@ToString
public class TranscriptionEntity extends BaseTimeEntity {
    
    /**
     * The key has no generated-value strategy, so the caller must supply the string ID, and
     * fromDomain carries it over from the domain object.
     */
    @Id
    @Column(name = "transcript_id", length = 50)
    private String transcriptId;
    
    /**
     * Declared non-null, so flushing an entity without a recording ID fails at the database.
     */
    @Column(name = "recording_id", length = 50, nullable = false)
    private String recordingId;
    
    /**
     * Full text can exceed normal column sizes, so it is mapped as a large object stored in a TEXT
     * column.
     */
    @Lob
    @Column(name = "full_text", columnDefinition = "TEXT")
    private String fullText;
    
    @Column(name = "segment_count")
    private Integer segmentCount;
    
    @Column(name = "total_duration")
    private Integer totalDuration;
    
    @Column(name = "average_confidence")
    private Double averageConfidence;
    
    @Column(name = "speaker_count")
    private Integer speakerCount;
    
    /**
     * Stays null until complete() runs, and the repository's completed-transcription queries
     * select only rows where it is non-null.
     */
    @Column(name = "completed_at")
    private LocalDateTime completedAt;
    
    /**
     * Domain 모델로 변환
     */
    public Transcription toDomain() {
        // createdAt comes from the inherited BaseTimeEntity getter, not from a field declared
        // here.
        return Transcription.builder()
            .transcriptId(this.transcriptId)
            .recordingId(this.recordingId)
            .fullText(this.fullText)
            .segmentCount(this.segmentCount)
            .totalDuration(this.totalDuration)
            .averageConfidence(this.averageConfidence)
            .speakerCount(this.speakerCount)
            .createdAt(this.getCreatedAt())
            .completedAt(this.completedAt)
            .build();
    }
    
    /**
     * Domain 모델에서 변환
     */
    public static TranscriptionEntity fromDomain(Transcription transcription) {
        // createdAt is not copied, so the new entity keeps whatever value BaseTimeEntity gives it.
        return TranscriptionEntity.builder()
            .transcriptId(transcription.getTranscriptId())
            .recordingId(transcription.getRecordingId())
            .fullText(transcription.getFullText())
            .segmentCount(transcription.getSegmentCount())
            .totalDuration(transcription.getTotalDuration())
            .averageConfidence(transcription.getAverageConfidence())
            .speakerCount(transcription.getSpeakerCount())
            .completedAt(transcription.getCompletedAt())
            .build();
    }
    
    /**
     * 전사 완료 처리
     */
    public void complete() {
        // Uses the system default clock, and calling it again overwrites the earlier completion
        // time.
        this.completedAt = LocalDateTime.now();
    }
}
