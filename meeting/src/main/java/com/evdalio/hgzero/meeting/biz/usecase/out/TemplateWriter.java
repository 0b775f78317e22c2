package com.evdalio.hgzero.meeting.biz.usecase.out;

import com.evdalio.hgzero.meeting.biz.domain.Template;

/**
 * 회의 템플릿 정보 저장을 위한 Port (Output)
 */
public interface TemplateWriter {

    /**
     * 템플릿 저장
     */
    Template save(Template template);

    /**
     * 템플릿 삭제
     */
    void delete(String templateId);
}
