/*
 * Contract for turning audio into transcripts. It covers per-chunk streaming recognition,
 * multipart batch upload completed later by an engine callback, and reading a recording's
 * transcript, optionally with segments filtered by speaker.
 */
package com.evdalio.hgzero.stt.service;

import com.evdalio.hgzero.stt.dto.TranscriptSegmentDto;
import com.evdalio.hgzero.stt.dto.TranscriptionDto;

import org.springframework.web.multipart.MultipartFile;

/**
 * 음성 변환 서비스
 */
public interface TranscriptionService {

    TranscriptSegmentDto.Response processAudioStream(TranscriptionDto.StreamRequest request);

    TranscriptionDto.BatchResponse transcribeAudioBatch(TranscriptionDto.BatchRequest request, MultipartFile audioFile);

    TranscriptionDto.CompleteResponse processBatchCallback(TranscriptionDto.BatchCallbackRequest request);

    TranscriptionDto.Response getTranscription(String recordingId, Boolean includeSegments, String speakerId);
}
