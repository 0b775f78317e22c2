/*
 * Immutable value for one to-do item pulled from text by the language model; assignee and due date
 * stay null when the answer gave no text for them.
 */
package com.evdalio.hgzero.ai.biz.domain;

import java.time.LocalDate;

import lombok.Builder;
import lombok.Getter;

/**
 * 추출된 Todo
 */
@Getter
@Builder
public class ExtractedTodo {

    private final String content;
    private final String assigneeName;
    private final LocalDate dueDate;
    private final String priority;
    private final String sourceText;
}
