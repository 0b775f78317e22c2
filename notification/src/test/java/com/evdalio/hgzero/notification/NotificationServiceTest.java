/*
 * Unit-tests NotificationService without Spring by building it from Mockito mocks. Every user has
 * no stored settings, every invitation renders to a fixed HTML string, and sending to one
 * participant's address throws a mail exception. The test checks that the other participant is
 * still mailed and that the last saved notification records one failure with a PARTIAL status.
 */
package com.evdalio.hgzero.notification;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.evdalio.hgzero.notification.domain.Notification;
import com.evdalio.hgzero.notification.event.event.MeetingCreatedEvent;
import com.evdalio.hgzero.notification.repository.NotificationRecipientRepository;
import com.evdalio.hgzero.notification.repository.NotificationRepository;
import com.evdalio.hgzero.notification.repository.NotificationSettingRepository;
import com.evdalio.hgzero.notification.service.EmailClient;
import com.evdalio.hgzero.notification.service.EmailTemplateService;
import com.evdalio.hgzero.notification.service.NotificationService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.mail.MailSendException;

/**
 * A meeting invitation goes to every participant, whatever happens to one of them.
 */
class NotificationServiceTest {

    final NotificationRepository notifications = mock(NotificationRepository.class);
    final NotificationSettingRepository settings = mock(NotificationSettingRepository.class);
    final EmailTemplateService templates = mock(EmailTemplateService.class);
    final EmailClient emailClient = mock(EmailClient.class);
    /**
     * Constructor order is notification repository, recipient repository, settings repository,
     * template service, then email client. The recipient repository mock is not stubbed or
     * verified.
     */
    final NotificationService service = new NotificationService(notifications,
            mock(NotificationRecipientRepository.class), settings, templates, emailClient);

    /**
     * User id and name are the same string, and the email address is built from it.
     */
    MeetingCreatedEvent.ParticipantInfo participant(String name) {
        return MeetingCreatedEvent.ParticipantInfo.builder().userId(name).name(name).email(name + "@hgzero.com").build();
    }

    @Test
    void aRejectedAddressDoesNotStopTheOtherInvitations() throws Exception {
        // An empty Optional for every user makes the service fall back to its default settings.
        when(settings.findByUserId(anyString())).thenReturn(Optional.empty());
        when(templates.renderMeetingInvitation(any())).thenReturn("<p>초대</p>");
        // Only the first participant's address throws. Because the client is a mock, no retry or
        // backoff delay takes place.
        doThrow(new MailSendException("550 mailbox unavailable")).when(emailClient)
                .sendHtmlEmail(eq("lee@hgzero.com"), anyString(), anyString());

        service.sendMeetingInvitation(MeetingCreatedEvent.builder().eventId("e-1").meetingId("m-1").title("주간 회의")
                .startTime(LocalDateTime.of(2027, 1, 5, 10, 0)).endTime(LocalDateTime.of(2027, 1, 5, 11, 0))
                .organizer(participant("kim")).participants(List.of(participant("lee"), participant("park"))).build());

        // The second participant still gets a send call after the first one's send has thrown.
        verify(emailClient).sendHtmlEmail(eq("park@hgzero.com"), anyString(), anyString());
        ArgumentCaptor<Notification> saved = ArgumentCaptor.forClass(Notification.class);
        // save runs exactly twice, and the captor's last value is the final saved state: one
        // failure out of two recipients gives PARTIAL with a failed count of 1.
        verify(notifications, org.mockito.Mockito.times(2)).save(saved.capture());
        assertThat(saved.getValue().getStatus()).isEqualTo(Notification.NotificationStatus.PARTIAL);
        assertThat(saved.getValue().getFailedCount()).isEqualTo(1);
    }
}
