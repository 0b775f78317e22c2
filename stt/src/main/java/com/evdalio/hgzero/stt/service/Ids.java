package com.evdalio.hgzero.stt.service;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.UUID;

/**
 * STT 식별자 (REC-/SEG-/TRS-/JOB-yyyyMMdd-xxxxxxxx)와 오디오 디코딩
 */
final class Ids {

    private Ids() {
    }

    static String next(String prefix) {
        return prefix + "-" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "-"
                + UUID.randomUUID().toString().substring(0, 8);
    }

    /** 화자 ID 는 엔진의 화자 프로필에서 정해진다 (같은 목소리 = 같은 화자, 프로필 없는 무음은 화자 없음) */
    static String speakerId(String profileId) {
        return profileId != null ? "SPK-" + profileId : null;
    }

    static byte[] audio(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }
}
