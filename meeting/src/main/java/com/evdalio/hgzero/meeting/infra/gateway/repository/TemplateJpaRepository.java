package com.evdalio.hgzero.meeting.infra.gateway.repository;

import com.evdalio.hgzero.meeting.infra.gateway.entity.TemplateEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * 템플릿 JPA Repository
 */
@Repository
public interface TemplateJpaRepository extends JpaRepository<TemplateEntity, String> {

    /**
     * 카테고리별 템플릿 조회
     *
     * @param category 카테고리
     * @return 템플릿 엔티티 목록
     */
    List<TemplateEntity> findByCategory(String category);

    /**
     * 공개 여부로 템플릿 조회
     *
     * @param isPublic 공개 여부
     * @return 템플릿 엔티티 목록
     */
    List<TemplateEntity> findByIsPublic(Boolean isPublic);

    /**
     * 생성자 ID로 템플릿 조회
     *
     * @param createdBy 생성자 ID
     * @return 템플릿 엔티티 목록
     */
    List<TemplateEntity> findByCreatedBy(String createdBy);

    /**
     * 카테고리와 공개 여부로 템플릿 조회
     *
     * @param category 카테고리
     * @param isPublic 공개 여부
     * @return 템플릿 엔티티 목록
     */
    List<TemplateEntity> findByCategoryAndIsPublic(String category, Boolean isPublic);

    /**
     * 템플릿 이름으로 검색 (LIKE 검색)
     *
     * @param name 검색할 이름
     * @return 템플릿 엔티티 목록
     */
    List<TemplateEntity> findByNameContaining(String name);
}
