/*
 * Service contract for one recording's lifecycle: prepare a recording, start and stop it by ID,
 * and read its details.
 */
package com.evdalio.hgzero.stt.service;

import com.evdalio.hgzero.stt.dto.RecordingDto;

/**
 * 녹음 관리 서비스
 */
public interface RecordingService {

    RecordingDto.PrepareResponse prepareRecording(RecordingDto.PrepareRequest request);

    RecordingDto.StatusResponse startRecording(String recordingId, RecordingDto.StartRequest request);

    RecordingDto.StatusResponse stopRecording(String recordingId, RecordingDto.StopRequest request);

    RecordingDto.DetailResponse getRecording(String recordingId);
}
