package com.evdalio.hgzero.meeting.infra.gateway;

import com.evdalio.hgzero.meeting.biz.domain.Template;
import com.evdalio.hgzero.meeting.biz.usecase.out.TemplateReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.TemplateWriter;
import com.evdalio.hgzero.meeting.infra.gateway.entity.TemplateEntity;
import com.evdalio.hgzero.meeting.infra.gateway.repository.TemplateJpaRepository;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 템플릿 Gateway 구현체
 * TemplateReader, TemplateWriter 인터페이스 구현
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class TemplateGateway implements TemplateReader, TemplateWriter {

    /**
     * The only dependency; because it is final, Lombok's generated constructor lets Spring inject
     * it.
     */
    private final TemplateJpaRepository templateJpaRepository;

    @Override
    public Optional<Template> findById(String templateId) {
        // An id with no stored row gives an empty Optional, because map runs only when an entity
        // is present.
        return templateJpaRepository.findById(templateId)
            .map(TemplateEntity::toDomain);
    }

    @Override
    public List<Template> findByCategory(String category) {
        // Every list read follows this pattern of query, convert each entity in order, then
        // collect, so an empty query result stays an empty list.
        return templateJpaRepository.findByCategory(category)
            .stream()
            .map(TemplateEntity::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<Template> findByIsPublic(Boolean isPublic) {
        return templateJpaRepository.findByIsPublic(isPublic)
            .stream()
            .map(TemplateEntity::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<Template> findByCreatedBy(String createdBy) {
        return templateJpaRepository.findByCreatedBy(createdBy)
            .stream()
            .map(TemplateEntity::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<Template> findByCategoryAndIsPublic(String category, Boolean isPublic) {
        return templateJpaRepository.findByCategoryAndIsPublic(category, isPublic)
            .stream()
            .map(TemplateEntity::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<Template> findByNameContaining(String name) {
        // The name argument goes to the repository unchanged; the matching rule is the
        // repository's, not this class's.
        return templateJpaRepository.findByNameContaining(name)
            .stream()
            .map(TemplateEntity::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public Template save(Template template) {
        TemplateEntity entity = TemplateEntity.fromDomain(template);
        // The returned entity is converted rather than the one passed in, so any values set while
        // saving reach the caller.
        TemplateEntity savedEntity = templateJpaRepository.save(entity);
        return savedEntity.toDomain();
    }

    @Override
    public void delete(String templateId) {
        // Removal needs only the id; no entity is loaded or converted here.
        templateJpaRepository.deleteById(templateId);
    }
}
