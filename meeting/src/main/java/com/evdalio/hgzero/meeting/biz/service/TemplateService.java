/*
 * Creates and reads meeting templates through a reader port for queries and a writer port for
 * persistence. Creation builds the entity with a fresh random id and saves it. The entity getters
 * pass straight through to the reader inside read-only transactions. The two DTO methods reuse the
 * same reader lookups and map each entity through convertToTemplateDTO, which fills several DTO
 * fields with fixed values.
 */
package com.evdalio.hgzero.meeting.biz.service;

import com.evdalio.hgzero.common.exception.BusinessException;
import com.evdalio.hgzero.common.exception.ErrorCode;
import com.evdalio.hgzero.meeting.biz.domain.Template;
import com.evdalio.hgzero.meeting.biz.dto.TemplateDTO;
import com.evdalio.hgzero.meeting.biz.usecase.in.template.CreateTemplateUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.template.GetTemplateUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.out.TemplateReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.TemplateWriter;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class TemplateService implements CreateTemplateUseCase, GetTemplateUseCase {

    private final TemplateReader templateReader;
    private final TemplateWriter templateWriter;

    @Override
    @Transactional
    public Template createTemplate(CreateTemplateCommand command) {
        log.info("Creating template: {}", command.name());

        // The id is generated here rather than by the writer, so every call yields a new id, and
        // submitting the same command twice stores two separate templates.
        String templateId = UUID.randomUUID().toString();

        // A null isPublic in the command defaults to true, so a template is public unless the
        // caller explicitly passes false.
        Template template = Template.builder()
                .templateId(templateId)
                .name(command.name())
                .description(command.description())
                .category(command.category())
                .sections(command.sections())
                .isPublic(command.isPublic() != null ? command.isPublic() : true)
                .createdBy(command.createdBy())
                .build();

        // The method returns whatever the writer hands back, not the locally built object.
        Template savedTemplate = templateWriter.save(template);
        log.info("Template created successfully: {}", savedTemplate.getTemplateId());

        return savedTemplate;
    }

    @Override
    @Transactional(readOnly = true)
    public Template getTemplate(String templateId) {
        log.debug("Getting template: {}", templateId);

        // An unknown id raises BusinessException with ENTITY_NOT_FOUND instead of returning null;
        // getTemplateById applies the same rule.
        return templateReader.findById(templateId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
    }

    @Override
    @Transactional(readOnly = true)
    public List<Template> getTemplatesByCategory(String category) {
        log.debug("Getting templates by category: {}", category);

        return templateReader.findByCategory(category);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Template> getPublicTemplates() {
        log.debug("Getting public templates");

        return templateReader.findByIsPublic(true);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Template> getTemplatesByCreator(String createdBy) {
        log.debug("Getting templates by creator: {}", createdBy);

        return templateReader.findByCreatedBy(createdBy);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Template> searchTemplatesByName(String name) {
        log.debug("Searching templates by name: {}", name);

        return templateReader.findByNameContaining(name);
    }

    /**
     * 템플릿 목록 조회 (DTO 반환)
     */
    @Transactional(readOnly = true)
    public List<TemplateDTO> getTemplateList(String category, Boolean isActive) {
        log.debug("Getting template list - category: {}, isActive: {}", category, isActive);

        List<Template> templates;

        // A given category returns every template in it, public or not. A null or empty category
        // falls back to public templates only, or to non-public ones when isActive is false.
        // isActive, when given, keeps the templates whose isPublic equals it.
        if (category != null && !category.isEmpty()) {
            templates = templateReader.findByCategory(category);
        } else {
            // Worked cases: isActive null or TRUE queries public templates, and FALSE queries
            // non-public ones. With null, the filter below keeps every result.
            templates = templateReader.findByIsPublic(!Boolean.FALSE.equals(isActive));
        }

        // Example: for category "A" and isActive TRUE, findByCategory returns both public and
        // non-public templates in "A", and this filter keeps only the public ones. For category
        // "A" and isActive null, all of them pass.
        return templates.stream()
                .filter(template -> isActive == null || isActive.equals(template.getIsPublic()))
                .map(this::convertToTemplateDTO)
                .collect(Collectors.toList());
    }

    /**
     * 템플릿 상세 조회 (DTO 반환) 
     */
    @Transactional(readOnly = true)
    public TemplateDTO getTemplateById(String templateId) {
        log.debug("Getting template DTO by id: {}", templateId);

        Template template = templateReader.findById(templateId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));

        return convertToTemplateDTO(template);
    }

    /**
     * Template Entity를 Template DTO로 변환
     */
    private TemplateDTO convertToTemplateDTO(Template template) {
        // The DTO does not read templateType, sections, usageCount or lastUsedAt from the entity.
        // They are always "STANDARD", an empty list, 0 and null. Both isActive and active copy
        // isPublic, and updatedAt comes from lastModifiedAt.
        return TemplateDTO.builder()
                .templateId(template.getTemplateId())
                .name(template.getName())
                .description(template.getDescription())
                .templateType("STANDARD") // 기본 타입으로 설정
                .sections(List.of()) // 임시값
                .isActive(template.getIsPublic())
                .createdBy(template.getCreatedBy())
                .createdAt(template.getCreatedAt())
                .updatedAt(template.getLastModifiedAt())
                .category(template.getCategory())
                .active(template.getIsPublic())
                .usageCount(0) // 임시값
                .lastUsedAt(null) // 임시값
                .build();
    }
}
