/*
 * Use case interface that applies a template to an existing meeting, both named by ID in one
 * command record, and returns the Meeting.
 */
package com.evdalio.hgzero.meeting.biz.usecase.in.meeting;

import com.evdalio.hgzero.meeting.biz.domain.Meeting;

/**
 * 템플릿 적용 Use Case
 */
public interface ApplyTemplateUseCase {

    Meeting applyTemplate(ApplyTemplateCommand command);

    record ApplyTemplateCommand(
            String meetingId,
            String templateId
    ) {}
}
