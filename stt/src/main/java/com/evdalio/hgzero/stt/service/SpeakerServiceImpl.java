/*
 * Maps voice profiles from the speech engine onto stored speakers, keeping one SpeakerEntity per
 * profile ID. It also serves speaker details and per-recording speaking statistics.
 * identifySpeaker decodes an audio frame, asks the engine for a profile and creates a speaker the
 * first time that profile is seen, then publishes an event for it. updateSpeaker renames a speaker
 * and writes the new name onto each transcript segment attributed to it, so segment names follow
 * the speaker. Recording statistics are computed from TranscriptSegmentRepository aggregates, not
 * from stored counters.
 */
package com.evdalio.hgzero.stt.service;

import com.evdalio.hgzero.common.exception.BusinessException;
import com.evdalio.hgzero.common.exception.ErrorCode;
import com.evdalio.hgzero.stt.dto.SpeakerDto;
import com.evdalio.hgzero.stt.event.SpeakerEvent;
import com.evdalio.hgzero.stt.event.publisher.EventPublisher;
import com.evdalio.hgzero.stt.repository.entity.RecordingEntity;
import com.evdalio.hgzero.stt.repository.entity.SpeakerEntity;
import com.evdalio.hgzero.stt.repository.entity.TranscriptSegmentEntity;
import com.evdalio.hgzero.stt.repository.jpa.RecordingRepository;
import com.evdalio.hgzero.stt.repository.jpa.SpeakerRepository;
import com.evdalio.hgzero.stt.repository.jpa.TranscriptSegmentRepository;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 화자 식별 서비스 구현: 엔진의 화자 프로필 하나가 화자 하나
 */
@Service
@RequiredArgsConstructor
public class SpeakerServiceImpl implements SpeakerService {

    static final String TOPIC = "speaker-events";

    private final SpeakerRepository speakerRepository;
    private final RecordingRepository recordingRepository;
    private final TranscriptSegmentRepository segmentRepository;
    private final SpeechEngine speechEngine;
    private final EventPublisher eventPublisher;

    @Override
    @Transactional
    public SpeakerDto.IdentificationResponse identifySpeaker(SpeakerDto.IdentifyRequest request) {
        // The recording must exist even though only its IDs are used, for the event. A missing
        // recording fails with ENTITY_NOT_FOUND before the engine is called.
        RecordingEntity recording = recordingRepository.findById(request.getRecordingId())
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "녹음을 찾을 수 없습니다"));
        // Ids.audio uses the MIME Base64 decoder, which ignores line breaks and other characters
        // outside the Base64 alphabet in the frame.
        SpeechEngine.VoiceProfile profile = speechEngine.identify(Ids.audio(request.getAudioFrame()));
        // With no profile, which Ids describes as silence, the response carries only the
        // confidence, with no speakerId and isNewSpeaker false, and nothing is saved.
        if (profile.profileId() == null) {
            return SpeakerDto.IdentificationResponse.builder().confidence(profile.profileConfidence()).isNewSpeaker(false).build();
        }
        // Speakers are looked up by profile ID, not speaker ID. An existing speaker is returned
        // without any change to its stored fields.
        SpeakerEntity speaker = speakerRepository.findByProfileId(profile.profileId()).orElse(null);
        boolean isNew = speaker == null;
        if (isNew) {
            // The ID and display name both come from the profile: profile P7 becomes speakerId
            // SPK-P7 and name "화자 P7".
            speaker = speakerRepository.save(SpeakerEntity.builder()
                    .speakerId(Ids.speakerId(profile.profileId()))
                    .speakerName("화자 " + profile.profileId())
                    .profileId(profile.profileId())
                    .totalSegments(0)
                    .totalDuration(0)
                    .firstAppeared(LocalDateTime.now())
                    .lastAppeared(LocalDateTime.now())
                    .build());
            // A new speaker's statistics are rebuilt from any segments that already carry its ID;
            // with none, they stay zero.
            updateStatistics(speaker.getSpeakerId());
            eventPublisher.publishAsync(TOPIC, SpeakerEvent.NewSpeakerIdentified.of(speaker.getSpeakerId(),
                    speaker.getSpeakerName(), profile.profileId(), recording.getRecordingId(), recording.getMeetingId(),
                    profile.profileConfidence()));
        }
        return SpeakerDto.IdentificationResponse.builder()
                .speakerId(speaker.getSpeakerId())
                .speakerName(speaker.getSpeakerName())
                .confidence(profile.profileConfidence())
                .isNewSpeaker(isNew)
                .profileId(profile.profileId())
                .build();
    }

    @Override
    @Transactional(readOnly = true)
    public SpeakerDto.DetailResponse getSpeaker(String speakerId) {
        return detailOf(findSpeaker(speakerId));
    }

    @Override
    @Transactional
    public SpeakerDto.DetailResponse updateSpeaker(String speakerId, SpeakerDto.UpdateRequest request) {
        SpeakerEntity speaker = findSpeaker(speakerId);
        String oldName = speaker.getSpeakerName();
        String oldUserId = speaker.getUserId();
        // Null fields in the request keep their current values, which allows partial updates but
        // gives no way to clear the name or user ID.
        String newName = request.getSpeakerName() != null ? request.getSpeakerName() : oldName;
        speaker.updateSpeakerInfo(newName, request.getUserId() != null ? request.getUserId() : oldUserId);
        speakerRepository.save(speaker);
        // Every segment of this speaker is rewritten with the new name in the same transaction as
        // the speaker update, even when the name did not change.
        List<TranscriptSegmentEntity> segments = segmentRepository.findBySpeakerIdOrderByTimestamp(speakerId);
        segments.forEach(segment -> segment.updateSpeakerInfo(speakerId, newName));
        segmentRepository.saveAll(segments);
        eventPublisher.publishAsync(TOPIC, SpeakerEvent.SpeakerUpdated.of(speakerId, oldName, newName, oldUserId,
                speaker.getUserId(), speaker.getUserId()));
        return detailOf(speaker);
    }

    @Override
    @Transactional(readOnly = true)
    public SpeakerDto.ListResponse getRecordingSpeakers(String recordingId) {
        // Each row is read below as [speakerId, segment count, total duration]. Rows without a
        // speaker ID are dropped, so unattributed speech does not count toward the total.
        List<Object[]> statistics = segmentRepository.getSpeakerStatisticsByRecording(recordingId).stream()
                .filter(row -> row[0] != null).toList();
        // A null duration counts as 0. Durations of 30 s and 10 s give a total of 40 and ratios
        // 0.75 and 0.25. A zero total gives ratio 0 instead of dividing by zero.
        double total = statistics.stream().mapToDouble(row -> row[2] != null ? ((Number) row[2]).doubleValue() : 0).sum();
        List<SpeakerDto.SpeakerSummary> speakers = statistics.stream().map(row -> {
            String speakerId = (String) row[0];
            double duration = row[2] != null ? ((Number) row[2]).doubleValue() : 0;
            return SpeakerDto.SpeakerSummary.builder()
                    .speakerId(speakerId)
                    .speakerName(speakerRepository.findById(speakerId).map(SpeakerEntity::getSpeakerName).orElse(speakerId))
                    .segmentCount(((Number) row[1]).intValue())
                    .totalDuration((int) duration)
                    .speakingRatio(total > 0 ? duration / total : 0)
                    .build();
        }).toList();
        return SpeakerDto.ListResponse.builder()
                .recordingId(recordingId)
                .speakerCount(speakers.size())
                .speakers(speakers)
                .build();
    }

    /**
     * 화자 통계를 저장된 세그먼트로 갱신 (화자가 등록된 경우)
     */
    void updateStatistics(String speakerId) {
        // A null ID or an unknown speaker makes this a no-op. The method is package-private, so
        // other classes in this package can call it.
        Optional.ofNullable(speakerId).flatMap(speakerRepository::findById).ifPresent(speaker -> {
            List<TranscriptSegmentEntity> segments = segmentRepository.findBySpeakerIdOrderByTimestamp(speakerId);
            // Duration is summed and then cut to an int. Average confidence counts null as 0, so
            // segments with 0.9 and null average 0.45, and no segments give 0.
            speaker.updateStatistics(segments.size(),
                    (int) segments.stream().mapToDouble(s -> s.getDuration() != null ? s.getDuration() : 0).sum(),
                    segments.stream().mapToDouble(s -> s.getConfidence() != null ? s.getConfidence() : 0).average().orElse(0));
            speakerRepository.save(speaker);
        });
    }

    private SpeakerEntity findSpeaker(String speakerId) {
        // An unknown ID fails with ENTITY_NOT_FOUND, which applies to both getSpeaker and
        // updateSpeaker.
        return speakerRepository.findById(speakerId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "화자를 찾을 수 없습니다"));
    }

    private static SpeakerDto.DetailResponse detailOf(SpeakerEntity speaker) {
        return SpeakerDto.DetailResponse.builder()
                .speakerId(speaker.getSpeakerId())
                .speakerName(speaker.getSpeakerName())
                .profileId(speaker.getProfileId())
                .userId(speaker.getUserId())
                .totalSegments(speaker.getTotalSegments())
                .totalDuration(speaker.getTotalDuration())
                .averageConfidence(speaker.getAverageConfidence())
                .firstAppeared(speaker.getFirstAppeared())
                .lastAppeared(speaker.getLastAppeared())
                .build();
    }
}
