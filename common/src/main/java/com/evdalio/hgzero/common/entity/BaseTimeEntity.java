/*
 * Mapped superclass that gives entities created_at and updated_at columns. Spring Data's
 * AuditingEntityListener fills them when the entity is persisted and updated, provided JPA
 * auditing is enabled.
 */
package com.evdalio.hgzero.common.entity;

import jakarta.persistence.Column;
import jakarta.persistence.EntityListeners;
import jakarta.persistence.MappedSuperclass;
import lombok.Getter;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

import java.time.LocalDateTime;

/**
 * 생성/수정 시각 공통 엔티티 (JPA Auditing)
 */
@Getter
@MappedSuperclass
@EntityListeners(AuditingEntityListener.class)
public abstract class BaseTimeEntity {

    /**
     * updatable = false keeps this column out of UPDATE statements, so the first value written
     * stays.
     */
    @CreatedDate
    @Column(name = "created_at", updatable = false)
    private LocalDateTime createdAt;

    @LastModifiedDate
    @Column(name = "updated_at")
    private LocalDateTime updatedAt;
}
