package com.evdalio.hgzero.stt.repository.jpa;

import com.evdalio.hgzero.stt.repository.entity.SpeakerEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 화자 리포지토리 인터페이스
 */
@Repository
public interface SpeakerRepository extends JpaRepository<SpeakerEntity, String> {
    
    /**
     * 사용자 ID로 화자 조회
     */
    Optional<SpeakerEntity> findByUserId(String userId);
    
    /**
     * 프로파일 ID로 화자 조회
     */
    Optional<SpeakerEntity> findByProfileId(String profileId);
    
    /**
     * 화자 이름으로 검색
     */
    List<SpeakerEntity> findBySpeakerNameContaining(String speakerName);
    
    /**
     * 활성 화자 조회 (최소 발화 시간 기준)
     */
    @Query("SELECT s FROM SpeakerEntity s WHERE s.totalDuration > :minDuration ORDER BY s.totalDuration DESC")
    List<SpeakerEntity> findActiveSpeakers(@Param("minDuration") Integer minDuration);
    
    /**
     * 신뢰도가 낮은 화자 조회
     */
    @Query("SELECT s FROM SpeakerEntity s WHERE s.averageConfidence < :threshold ORDER BY s.averageConfidence ASC")
    List<SpeakerEntity> findLowConfidenceSpeakers(@Param("threshold") Double threshold);
    
    /**
     * 사용자와 연결되지 않은 화자 조회
     */
    @Query("SELECT s FROM SpeakerEntity s WHERE s.userId IS NULL ORDER BY s.totalDuration DESC")
    List<SpeakerEntity> findUnassignedSpeakers();
}
