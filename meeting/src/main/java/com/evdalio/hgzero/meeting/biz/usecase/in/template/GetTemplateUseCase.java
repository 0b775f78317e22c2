package com.evdalio.hgzero.meeting.biz.usecase.in.template;

import com.evdalio.hgzero.meeting.biz.domain.Template;

import java.util.List;

/**
 * 회의 템플릿 조회 UseCase
 */
public interface GetTemplateUseCase {

    /**
     * 템플릿 ID로 조회
     */
    Template getTemplate(String templateId);

    /**
     * 템플릿 목록 조회 (카테고리별)
     */
    List<Template> getTemplatesByCategory(String category);

    /**
     * 공개 템플릿 목록 조회
     */
    List<Template> getPublicTemplates();

    /**
     * 템플릿 목록 조회 (생성자별)
     */
    List<Template> getTemplatesByCreator(String createdBy);

    /**
     * 템플릿 목록 검색 (이름 기반)
     */
    List<Template> searchTemplatesByName(String name);
}
