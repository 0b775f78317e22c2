package com.evdalio.hgzero.stt.repository.entity;

import com.evdalio.hgzero.common.entity.BaseTimeEntity;
import com.evdalio.hgzero.stt.domain.Speaker;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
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
 * 화자 Entity
 */
@Entity
@Table(name = "speakers")
@Getter
@Builder
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@ToString
public class SpeakerEntity extends BaseTimeEntity {

    /**
     * Caller-assigned primary key; every other column is nullable, so a speaker may be saved with
     * only an id.
     */
    @Id
    @Column(name = "speaker_id", length = 50)
    private String speakerId;

    @Column(name = "speaker_name", length = 100)
    private String speakerName;

    @Column(name = "profile_id", length = 100)
    private String profileId;

    @Column(name = "user_id", length = 50)
    private String userId;

    @Column(name = "total_segments")
    private Integer totalSegments;

    @Column(name = "total_duration")
    private Integer totalDuration;

    @Column(name = "average_confidence")
    private Double averageConfidence;

    /**
     * Set only through the builder or fromDomain; no mutator here changes it, so it keeps its
     * first stored value.
     */
    @Column(name = "first_appeared")
    private LocalDateTime firstAppeared;

    @Column(name = "last_appeared")
    private LocalDateTime lastAppeared;

    /**
     * Entity -> Domain 변환
     */
    public Speaker toDomain() {
        // Unlike the recording and segment mappings, this one carries both audit timestamps into
        // the domain object.
        return Speaker.builder()
                .speakerId(this.speakerId)
                .speakerName(this.speakerName)
                .profileId(this.profileId)
                .userId(this.userId)
                .totalSegments(this.totalSegments)
                .totalDuration(this.totalDuration)
                .averageConfidence(this.averageConfidence)
                .firstAppeared(this.firstAppeared)
                .lastAppeared(this.lastAppeared)
                .createdAt(this.getCreatedAt())
                .updatedAt(this.getUpdatedAt())
                .build();
    }

    /**
     * Domain -> Entity 변환
     */
    public static SpeakerEntity fromDomain(Speaker speaker) {
        return SpeakerEntity.builder()
                .speakerId(speaker.getSpeakerId())
                .speakerName(speaker.getSpeakerName())
                .profileId(speaker.getProfileId())
                .userId(speaker.getUserId())
                .totalSegments(speaker.getTotalSegments())
                .totalDuration(speaker.getTotalDuration())
                .averageConfidence(speaker.getAverageConfidence())
                .firstAppeared(speaker.getFirstAppeared())
                .lastAppeared(speaker.getLastAppeared())
                .build();
    }

    /**
     * 화자 정보 업데이트
     */
    public void updateSpeakerInfo(String speakerName, String userId) {
        // Overwrites both fields together, so passing null for userId clears any earlier link to a
        // user.
        this.speakerName = speakerName;
        this.userId = userId;
    }

    /**
     * 통계 업데이트
     */
    public void updateStatistics(Integer totalSegments, Integer totalDuration, Double averageConfidence) {
        this.totalSegments = totalSegments;
        this.totalDuration = totalDuration;
        this.averageConfidence = averageConfidence;
        // Uses LocalDateTime.now() in the JVM's default time zone, so lastAppeared reflects when
        // statistics were written, not when the speaker actually spoke.
        this.lastAppeared = LocalDateTime.now();
    }
}
