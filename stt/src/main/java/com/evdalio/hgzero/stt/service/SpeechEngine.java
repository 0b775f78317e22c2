package com.evdalio.hgzero.stt.service;

/**
 * 음성 인식 엔진 (설정 stt.engine.base-url 의 서버)
 */
public interface SpeechEngine {

    /** 음성 조각 인식: 텍스트, 신뢰도, 길이(초), 화자 프로필 */
    Recognition transcribe(byte[] audio, String language);

    /** 화자 프로필 식별 */
    VoiceProfile identify(byte[] audio);

    /** 배치 인식 작업 제출: 완료되면 엔진이 callbackUrl 로 결과를 보낸다 */
    void submitBatch(String jobId, byte[] audio, String language, String callbackUrl);

    record Recognition(String text, double confidence, double duration, String profileId) {
    }

    record VoiceProfile(String profileId, double profileConfidence) {
    }
}
