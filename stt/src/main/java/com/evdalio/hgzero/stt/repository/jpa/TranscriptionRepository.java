package com.evdalio.hgzero.stt.repository.jpa;

import com.evdalio.hgzero.stt.repository.entity.TranscriptionEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 전사 결과 리포지토리 인터페이스
 */
@Repository
public interface TranscriptionRepository extends JpaRepository<TranscriptionEntity, String> {
    
    /**
     * 녹음 ID로 전사 결과 조회
     */  
    Optional<TranscriptionEntity> findByRecordingId(String recordingId);
    
    /**
     * 완료된 전사 조회
     */
    @Query("SELECT t FROM TranscriptionEntity t WHERE t.completedAt IS NOT NULL ORDER BY t.completedAt DESC")
    List<TranscriptionEntity> findCompletedTranscriptions();
    
    /**
     * 신뢰도가 낮은 전사 조회
     */
    @Query("SELECT t FROM TranscriptionEntity t WHERE t.averageConfidence < :threshold ORDER BY t.averageConfidence ASC")
    List<TranscriptionEntity> findLowConfidenceTranscriptions(@Param("threshold") Double threshold);
    
    /**
     * 여러 녹음의 전사 결과 조회
     */
    @Query("SELECT t FROM TranscriptionEntity t WHERE t.recordingId IN :recordingIds")
    List<TranscriptionEntity> findByRecordingIds(@Param("recordingIds") List<String> recordingIds);
    
    /**
     * 전사 통계 조회
     */
    @Query("SELECT COUNT(t), AVG(t.averageConfidence), SUM(t.totalDuration) FROM TranscriptionEntity t WHERE t.completedAt IS NOT NULL")
    Object[] getTranscriptionStatistics();
}
