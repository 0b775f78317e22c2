/*
 * Write port: save returns the stored Session; delete removes one by ID.
 */
package com.evdalio.hgzero.meeting.biz.usecase.out;

import com.evdalio.hgzero.meeting.biz.domain.Session;

/**
 * Session 저장/수정/삭제 포트 인터페이스
 */
public interface SessionWriter {

    Session save(Session session);

    void delete(String sessionId);
}
