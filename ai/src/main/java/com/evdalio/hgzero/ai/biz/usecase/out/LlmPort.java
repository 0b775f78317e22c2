package com.evdalio.hgzero.ai.biz.usecase.out;

/**
 * 언어 모델 출력 포트: 작업과 지시문, 사용자 텍스트를 보내고 JSON 텍스트를 받는다
 */
public interface LlmPort {

    String complete(LlmTask task, String systemPrompt, String userContent);

    enum LlmTask {
        TERM_EXPLANATION, TRANSCRIPT_MINUTES, SECTION_SUMMARY, DISCUSSION_SUGGESTION, DECISION_SUGGESTION,
        TODO_EXTRACTION, MINUTES_ANALYSIS
    }
}
