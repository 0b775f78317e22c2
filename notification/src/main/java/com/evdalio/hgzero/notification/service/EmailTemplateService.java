package com.evdalio.hgzero.notification.service;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

@Slf4j
@Service
@RequiredArgsConstructor
public class EmailTemplateService {

    /**
     * The template name is passed to this engine unchanged, so how it maps to a resource depends
     * on the engine's resolver configuration.
     */
    private final TemplateEngine templateEngine;

    public String renderMeetingInvitation(Map<String, Object> variables) {
        try {
            log.info("회의 초대 템플릿 렌더링 시작");
            // A new Context on each call keeps one render's variables out of the next; keys absent
            // from the map are simply unset in the template.
            Context context = new Context();
            context.setVariables(variables);
            String html = templateEngine.process("meeting-invitation", context);
            log.info("회의 초대 템플릿 렌더링 완료");
            return html;
        } catch (Exception e) {
            log.error("회의 초대 템플릿 렌더링 실패", e);
            throw new RuntimeException("템플릿 렌더링 실패: meeting-invitation", e);
        }
    }

    public String renderTodoAssigned(Map<String, Object> variables) {
        try {
            log.info("Todo 할당 템플릿 렌더링 시작");
            Context context = new Context();
            context.setVariables(variables);
            String html = templateEngine.process("todo-assigned", context);
            log.info("Todo 할당 템플릿 렌더링 완료");
            return html;
        } catch (Exception e) {
            log.error("Todo 할당 템플릿 렌더링 실패", e);
            throw new RuntimeException("템플릿 렌더링 실패: todo-assigned", e);
        }
    }

    public String renderReminder(Map<String, Object> variables) {
        try {
            log.info("리마인더 템플릿 렌더링 시작");
            Context context = new Context();
            context.setVariables(variables);
            String html = templateEngine.process("reminder", context);
            log.info("리마인더 템플릿 렌더링 완료");
            return html;
        } catch (Exception e) {
            log.error("리마인더 템플릿 렌더링 실패", e);
            throw new RuntimeException("템플릿 렌더링 실패: reminder", e);
        }
    }

    /**
     * Same steps as the fixed methods, with the caller choosing the template name.
     */
    public String render(String templateName, Map<String, Object> variables) {
        try {
            log.info("템플릿 렌더링 시작 - Template: {}", templateName);
            Context context = new Context();
            context.setVariables(variables);
            String html = templateEngine.process(templateName, context);
            log.info("템플릿 렌더링 완료 - Template: {}", templateName);
            return html;
        } catch (Exception e) {
            log.error("템플릿 렌더링 실패 - Template: {}", templateName, e);
            throw new RuntimeException("템플릿 렌더링 실패: " + templateName, e);
        }
    }
}
