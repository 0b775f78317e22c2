package com.evdalio.hgzero.meeting.biz.usecase.out;

import com.evdalio.hgzero.meeting.biz.domain.Template;

import java.util.List;
import java.util.Optional;

/**
 * 회의 템플릿 정보 조회를 위한 Port (Output)
 */
public interface TemplateReader {

    /**
     * 템플릿 ID로 조회
     */
    Optional<Template> findById(String id);

    /**
     * 카테고리별 템플릿 목록 조회
     */
    List<Template> findByCategory(String category);

    /**
     * 공개 템플릿 목록 조회
     */
    List<Template> findByIsPublic(Boolean isPublic);

    /**
     * 생성자별 템플릿 목록 조회
     */
    List<Template> findByCreatedBy(String createdBy);

    /**
     * 카테고리와 공개 여부별 템플릿 목록 조회
     */
    List<Template> findByCategoryAndIsPublic(String category, Boolean isPublic);

    /**
     * 이름 포함 검색
     */
    List<Template> findByNameContaining(String name);
}
