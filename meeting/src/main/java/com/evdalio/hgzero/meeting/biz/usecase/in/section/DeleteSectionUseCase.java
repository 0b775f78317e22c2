package com.evdalio.hgzero.meeting.biz.usecase.in.section;

/**
 * 회의록 섹션 삭제 UseCase
 */
public interface DeleteSectionUseCase {

    /**
     * 섹션 삭제
     */
    void deleteSection(String sectionId);
}
