package com.evdalio.hgzero.notification.service;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.MailException;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.retry.annotation.Backoff;
import org.springframework.retry.annotation.Retryable;
import org.springframework.stereotype.Component;

/**
 * 이메일 발송 클라이언트
 * Spring Retry를 사용한 재시도 로직 포함 (지수 백오프)
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class EmailClient {

    private final JavaMailSender mailSender;

    @Value("${notification.mail.from}")
    private String from;

    /**
     * HTML 이메일 발송 (재시도 적용)
     * 지수 백오프: 5분 → 10분 (최대 지연 30분)
     * 최대 시도: 3회
     *
     * @param to 수신자 이메일
     * @param subject 이메일 제목
     * @param htmlContent HTML 본문
     * @throws MessagingException 이메일 발송 실패 시
     */
    @Retryable(
        retryFor = {MessagingException.class, MailException.class},
        maxAttempts = 3,
        backoff = @Backoff(
            delay = 300000,      // 초기 지연 5분 (300,000ms)
            maxDelay = 1800000,  // 최대 지연 30분
            multiplier = 2.0     // 지수 배수
        )
    )
    public void sendHtmlEmail(String to, String subject, String htmlContent) throws MessagingException {
        // With three attempts, the waits are 5 and then 10 minutes. A send that keeps failing
        // returns after about 15 minutes plus send time, and the 30-minute cap is never reached.
        // The calling thread blocks for that whole time.
        try {
            log.info("이메일 발송 시작 - To: {}, Subject: {}", to, subject);

            MimeMessage message = mailSender.createMimeMessage();
            // Multipart mode with UTF-8, so non-ASCII subjects and bodies are encoded correctly.
            MimeMessageHelper helper = new MimeMessageHelper(message, true, "UTF-8");

            helper.setFrom(from);
            helper.setTo(to);
            helper.setSubject(subject);
            helper.setText(htmlContent, true);

            mailSender.send(message);

            log.info("이메일 발송 완료 - To: {}", to);

        } catch (MessagingException | MailException e) {
            log.error("이메일 발송 실패 - To: {}, Subject: {}", to, subject, e);
            // Rethrowing lets @Retryable count this attempt and schedule the next one. If the
            // exception were swallowed here, retries would end after the first try.
            throw e;
        }
    }

    /**
     * 텍스트 이메일 발송 (재시도 적용)
     *
     * @param to 수신자 이메일
     * @param subject 이메일 제목
     * @param textContent 텍스트 본문
     * @throws MessagingException 이메일 발송 실패 시
     */
    @Retryable(
        retryFor = {MessagingException.class, MailException.class},
        maxAttempts = 3,
        backoff = @Backoff(
            delay = 300000,      // 초기 지연 5분
            maxDelay = 1800000,  // 최대 지연 30분
            multiplier = 2.0
        )
    )
    public void sendTextEmail(String to, String subject, String textContent) throws MessagingException {
        try {
            log.info("텍스트 이메일 발송 시작 - To: {}, Subject: {}", to, subject);

            MimeMessage message = mailSender.createMimeMessage();
            MimeMessageHelper helper = new MimeMessageHelper(message, true, "UTF-8");

            helper.setFrom(from);
            helper.setTo(to);
            helper.setSubject(subject);
            helper.setText(textContent, false);  // HTML 아닌 텍스트

            mailSender.send(message);

            log.info("텍스트 이메일 발송 완료 - To: {}", to);

        } catch (MessagingException | MailException e) {
            log.error("텍스트 이메일 발송 실패 - To: {}, Subject: {}", to, subject, e);
            throw e;
        }
    }
}
