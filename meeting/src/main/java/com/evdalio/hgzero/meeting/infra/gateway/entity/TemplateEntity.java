/*
 * Maps a meeting template to the "templates" table and converts between that row and the domain
 * Template, copying each field through the other side's builder. The key is a string of up to 50
 * characters that the caller assigns, so nothing here generates it.
 */
package com.evdalio.hgzero.meeting.infra.gateway.entity;

import com.evdalio.hgzero.common.entity.BaseTimeEntity;
import com.evdalio.hgzero.meeting.biz.domain.Template;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 템플릿 엔티티
 */
@Entity
@Table(name = "templates")
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TemplateEntity extends BaseTimeEntity {

    /**
     * No generation strategy is declared, so the template ID must already be set before the entity
     * is saved.
     */
    @Id
    @Column(name = "template_id", length = 50)
    private String templateId;

    @Column(name = "name", length = 200, nullable = false)
    private String name;

    @Column(name = "description", columnDefinition = "TEXT")
    private String description;

    @Column(name = "category", length = 50, nullable = false)
    private String category;

    @Column(name = "sections", columnDefinition = "TEXT")
    private String sections;

    /**
     * The builder default makes a builder-made entity public when isPublic is never called;
     * fromDomain always calls it, so there the domain value replaces the default.
     */
    @Column(name = "is_public", nullable = false)
    @Builder.Default
    private Boolean isPublic = true;

    @Column(name = "created_by", length = 50, nullable = false)
    private String createdBy;

    /**
     * 엔티티를 Domain으로 변환
     */
    public Template toDomain() {
        // Each call builds a new domain object and leaves this entity unchanged.
        return Template.builder()
                .templateId(this.templateId)
                .name(this.name)
                .description(this.description)
                .category(this.category)
                .isPublic(this.isPublic)
                .createdBy(this.createdBy)
                .build();
    }

    /**
     * Domain을 엔티티로 변환
     */
    public static TemplateEntity fromDomain(Template template) {
        return TemplateEntity.builder()
                .templateId(template.getTemplateId())
                .name(template.getName())
                .description(template.getDescription())
                .category(template.getCategory())
                .isPublic(template.getIsPublic())
                .createdBy(template.getCreatedBy())
                .build();
    }
}
