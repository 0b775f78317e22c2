/*
 * To-do extraction result: the extracted items and their totalTodos count.
 */
package com.evdalio.hgzero.ai.infra.dto.response;

import com.evdalio.hgzero.ai.biz.domain.ExtractedTodo;

import java.util.List;

import lombok.Data;

/**
 * Todo 추출 응답
 */
@Data
public class TodoExtractionResponse {

    private int totalTodos;
    private List<ExtractedTodo> extractedTodos;
}
