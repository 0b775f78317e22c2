/*
 * Contract for identifying speakers from audio, reading or renaming one speaker, and listing the
 * speakers of a recording.
 */
package com.evdalio.hgzero.stt.service;

import com.evdalio.hgzero.stt.dto.SpeakerDto;

/**
 * 화자 식별 서비스
 */
public interface SpeakerService {

    SpeakerDto.IdentificationResponse identifySpeaker(SpeakerDto.IdentifyRequest request);

    SpeakerDto.DetailResponse getSpeaker(String speakerId);

    SpeakerDto.DetailResponse updateSpeaker(String speakerId, SpeakerDto.UpdateRequest request);

    SpeakerDto.ListResponse getRecordingSpeakers(String recordingId);
}
