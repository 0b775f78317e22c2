package com.evdalio.hgzero.stt.repository.jpa;

import com.evdalio.hgzero.stt.repository.entity.TranscriptSegmentEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 전사 세그먼트 리포지토리 인터페이스
 */
@Repository
public interface TranscriptSegmentRepository extends JpaRepository<TranscriptSegmentEntity, String> {
    
    /**
     * 녹음별 전사 세그먼트 조회 (시간순)
     */
    List<TranscriptSegmentEntity> findByRecordingIdOrderByTimestamp(String recordingId);
    
    /**
     * 화자별 전사 세그먼트 조회
     */
    List<TranscriptSegmentEntity> findBySpeakerIdOrderByTimestamp(String speakerId);
    
    /**
     * 특정 녹음의 화자별 전사 세그먼트 조회
     */
    List<TranscriptSegmentEntity> findByRecordingIdAndSpeakerIdOrderByTimestamp(String recordingId, String speakerId);
    
    /**
     * 신뢰도가 낮은 전사 세그먼트 조회
     */
    @Query("SELECT ts FROM TranscriptSegmentEntity ts WHERE ts.confidence < :threshold ORDER BY ts.confidence ASC")
    List<TranscriptSegmentEntity> findLowConfidenceSegments(@Param("threshold") Double threshold);
    
    /**
     * 품질 경고가 있는 전사 세그먼트 조회
     */
    List<TranscriptSegmentEntity> findByWarningFlagTrueOrderByTimestamp();
    
    /**
     * 특정 녹음의 화자별 통계 조회
     */
    @Query("SELECT ts.speakerId, COUNT(ts), SUM(ts.duration), AVG(ts.confidence) " +
           "FROM TranscriptSegmentEntity ts " +
           "WHERE ts.recordingId = :recordingId " +
           "GROUP BY ts.speakerId")
    List<Object[]> getSpeakerStatisticsByRecording(@Param("recordingId") String recordingId);
    
    /**
     * 녹음별 전사 세그먼트 개수
     */
    Long countByRecordingId(String recordingId);
    
    /**
     * 특정 시간 범위의 전사 세그먼트 조회
     */
    @Query("SELECT ts FROM TranscriptSegmentEntity ts " +
           "WHERE ts.recordingId = :recordingId " +
           "AND ts.timestamp BETWEEN :startTime AND :endTime " +
           "ORDER BY ts.timestamp")
    List<TranscriptSegmentEntity> findByRecordingIdAndTimeRange(
        @Param("recordingId") String recordingId,
        @Param("startTime") Long startTime,
        @Param("endTime") Long endTime);
}
