package com.evdalio.hgzero.meeting.biz.usecase.in.template;

import com.evdalio.hgzero.meeting.biz.domain.Template;

import java.util.List;

/**
 * 회의 템플릿 생성 UseCase
 */
public interface CreateTemplateUseCase {

    /**
     * 템플릿 생성
     */
    Template createTemplate(CreateTemplateCommand command);

    /**
     * 템플릿 생성 커맨드
     */
    record CreateTemplateCommand(
        String name,
        String description,
        String category,
        List<Template.TemplateSection> sections,
        Boolean isPublic,
        String createdBy
    ) {}
}
