/*
 * Manages sections of meeting minutes: creating, editing, deleting, locking, unlocking, verifying
 * and listing them through the MinutesSectionReader and MinutesSectionWriter ports. Mutating
 * methods load the section by id, throw ENTITY_NOT_FOUND if it is absent, check its locked and
 * verified flags, change it through the domain object's own methods and save it back in one
 * transaction. Verification is one-way and then blocks later updates, content edits and deletion.
 * Locks record the holding user id, which the user-aware methods compare against the caller.
 */
package com.evdalio.hgzero.meeting.biz.service;

import com.evdalio.hgzero.common.exception.BusinessException;
import com.evdalio.hgzero.common.exception.ErrorCode;
import com.evdalio.hgzero.meeting.biz.domain.MinutesSection;
import com.evdalio.hgzero.meeting.biz.usecase.in.section.CreateSectionUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.section.DeleteSectionUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.section.GetSectionUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.section.LockSectionUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.section.UpdateSectionUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.in.section.VerifySectionUseCase;
import com.evdalio.hgzero.meeting.biz.usecase.out.MinutesSectionReader;
import com.evdalio.hgzero.meeting.biz.usecase.out.MinutesSectionWriter;

import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Slf4j
public class MinutesSectionService implements
        CreateSectionUseCase,
        UpdateSectionUseCase,
        DeleteSectionUseCase,
        LockSectionUseCase,
        VerifySectionUseCase,
        GetSectionUseCase {
    
    /**
     * Read port; each lookup by id returns an Optional that this service turns into
     * ENTITY_NOT_FOUND.
     */
    private final MinutesSectionReader sectionReader;
    /**
     * Write port; the object returned by save is what callers receive, not the in-memory section.
     */
    private final MinutesSectionWriter sectionWriter;
    
    @Override
    @Transactional
    public MinutesSection createSection(CreateSectionCommand command) {
        log.info("Creating section for minutes: {}", command.minutesId());
        
        // Ids are random UUID strings made here, so the id exists before the section is saved.
        String sectionId = UUID.randomUUID().toString();
        
        // New sections start unverified and unlocked; order is taken from the command as given,
        // with no comparison against sibling sections.
        MinutesSection section = MinutesSection.builder()
                .sectionId(sectionId)
                .minutesId(command.minutesId())
                .type(command.type())
                .title(command.title())
                .content(command.content())
                .order(command.order())
                .verified(false)
                .locked(false)
                .build();
        
        MinutesSection savedSection = sectionWriter.save(section);
        log.info("Section created successfully: {}", savedSection.getSectionId());
        
        return savedSection;
    }
    
    @Override
    @Transactional
    public MinutesSection updateSection(UpdateSectionCommand command) {
        log.info("Updating section: {}", command.sectionId());
        
        MinutesSection section = sectionReader.findById(command.sectionId())
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        
        // Any lock rejects this update, even one held by the caller, because the command carries
        // no user id; updateSectionContent is the path that lets the lock holder edit.
        if (Boolean.TRUE.equals(section.getLocked())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }
        
        // Both rule violations surface as INVALID_INPUT_VALUE, so callers cannot tell a locked
        // section from a verified one by error code.
        if (Boolean.TRUE.equals(section.getVerified())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }
        
        // Title and content are both replaced with the command's values.
        section.update(command.title(), command.content());
        MinutesSection updatedSection = sectionWriter.save(section);
        
        log.info("Section updated successfully: {}", command.sectionId());
        return updatedSection;
    }
    
    @Override
    @Transactional
    public void deleteSection(String sectionId) {
        log.info("Deleting section: {}", sectionId);
        
        MinutesSection section = sectionReader.findById(sectionId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        
        // Only verification blocks deletion; a locked section can still be deleted, whoever holds
        // the lock.
        if (Boolean.TRUE.equals(section.getVerified())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }
        
        sectionWriter.delete(sectionId);
        log.info("Section deleted successfully: {}", sectionId);
    }
    
    @Override
    @Transactional
    public MinutesSection lockSection(String sectionId, String userId) {
        log.info("Locking section: {} by user: {}", sectionId, userId);
        
        MinutesSection section = sectionReader.findById(sectionId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        
        // Locking is re-entrant for the holder: if u1 holds the lock, u1 may lock again, while u2
        // gets INVALID_INPUT_VALUE. An unlocked section can be taken by any user. userId.equals is
        // reached only when locked is TRUE, so a null userId throws NullPointerException only
        // then.
        if (Boolean.TRUE.equals(section.getLocked()) && !userId.equals(section.getLockedBy())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }
        
        section.lock(userId);
        MinutesSection lockedSection = sectionWriter.save(section);
        
        log.info("Section locked successfully: {}", sectionId);
        return lockedSection;
    }
    
    @Override
    @Transactional
    public MinutesSection unlockSection(String sectionId) {
        log.info("Unlocking section: {}", sectionId);
        
        MinutesSection section = sectionReader.findById(sectionId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        
        // Only an explicit FALSE is rejected; a null locked flag passes and unlock() is still
        // applied. No owner check is made in this overload.
        if (Boolean.FALSE.equals(section.getLocked())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }
        
        section.unlock();
        MinutesSection unlockedSection = sectionWriter.save(section);
        
        log.info("Section unlocked successfully: {}", sectionId);
        return unlockedSection;
    }
    
    /**
     * Owner-checked overload outside the use-case interfaces: it loads via getSection, rejects
     * callers other than the holder, then delegates to unlockSection(sectionId), which loads again
     * and applies the not-locked check. Example: locked by u1, u2 is rejected here; if unlocked,
     * any caller passes here but the delegate throws because locked is FALSE.
     */
    @Transactional
    public MinutesSection unlockSection(String sectionId, String userId) {
        log.info("Unlocking section: {} by user: {}", sectionId, userId);
        
        // 잠금한 사용자만 해제
        MinutesSection section = getSection(sectionId);
        if (Boolean.TRUE.equals(section.getLocked()) && !userId.equals(section.getLockedBy())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }
        return unlockSection(sectionId);
    }
    
    @Override
    @Transactional
    public MinutesSection verifySection(String sectionId) {
        log.info("Verifying section: {}", sectionId);
        
        MinutesSection section = sectionReader.findById(sectionId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        
        // A second verification throws. Lock state is not consulted, so a locked section can still
        // be verified.
        if (Boolean.TRUE.equals(section.getVerified())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }
        
        section.verify();
        MinutesSection verifiedSection = sectionWriter.save(section);
        
        log.info("Section verified successfully: {}", sectionId);
        return verifiedSection;
    }
    
    @Override
    @Transactional(readOnly = true)
    public MinutesSection getSection(String sectionId) {
        log.debug("Getting section: {}", sectionId);
        
        // Shared lookup also used by the owner-checked unlockSection.
        return sectionReader.findById(sectionId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
    }
    
    @Override
    @Transactional(readOnly = true)
    public List<MinutesSection> getSectionsByMinutes(String minutesId) {
        log.debug("Getting sections by minutes: {}", minutesId);
        
        // Sorting by the order field is done by the reader, not in this service.
        return sectionReader.findByMinutesIdOrderByOrder(minutesId);
    }
    
    @Override
    @Transactional(readOnly = true)
    public List<MinutesSection> getSectionsByMinutesAndType(String minutesId, String type) {
        log.debug("Getting sections by minutes: {} and type: {}", minutesId, type);
        
        // Type matching and result ordering are left to the reader.
        return sectionReader.findByMinutesIdAndType(minutesId, type);
    }
    
    @Transactional
    public MinutesSection updateSectionContent(String sectionId, String content, String userId) {
        log.info("Updating section content: {} by user: {}", sectionId, userId);
        
        MinutesSection section = sectionReader.findById(sectionId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND));
        
        // 잠금한 사용자만 편집
        if (Boolean.TRUE.equals(section.getLocked()) && !userId.equals(section.getLockedBy())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }
        
        if (Boolean.TRUE.equals(section.getVerified())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT_VALUE);
        }
        
        // The current title is passed back in so only the content changes through the two-argument
        // update.
        section.update(section.getTitle(), content);
        MinutesSection updatedSection = sectionWriter.save(section);
        
        log.info("Section content updated successfully: {}", sectionId);
        return updatedSection;
    }
    
    @Transactional
    public MinutesSection verifySectionComplete(String sectionId, String userId) {
        log.info("Verifying section complete: {} by user: {}", sectionId, userId);
        // Delegates to verifySection on this instance, so the same not-found and already-verified
        // checks apply.
        return verifySection(sectionId);
    }
}
