/*
 * Runs the whole application with MockMvc, a GreenMail SMTP server on a dynamic port, and an Event
 * Hubs connection string that points at a file endpoint in a temporary directory. Each test
 * publishes JSON events that carry "type" and "topic" properties through a producer client, polls
 * GreenMail for the resulting mails, and then checks the REST endpoints for settings, detail,
 * listing and statistics. A random run suffix per test instance keeps ids and addresses apart
 * across tests that share one mail server and one database.
 */
package com.evdalio.hgzero.notification;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.azure.messaging.eventhubs.EventData;
import com.azure.messaging.eventhubs.EventDataBatch;
import com.azure.messaging.eventhubs.EventHubClientBuilder;
import com.azure.messaging.eventhubs.EventHubProducerClient;
import com.azure.messaging.eventhubs.models.CreateBatchOptions;
import com.evdalio.hgzero.notification.repository.NotificationRepository;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The notification jobs with PostgreSQL, GreenMail and the Event Hubs stand-in: events sent in the
 * form the meeting service's EventHubPublisher gives them reach the consumer and end in e-mails.
 */
@SpringBootTest
@AutoConfigureMockMvc
class NotificationFlowTest {

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort()).withPerMethodLifecycle(false);

    /**
     * Built once when the class loads, so the application and every producer in this class connect
     * to the same endpoint directory.
     */
    static final String HUB = "Endpoint=file:" + tempDir() + ";SharedAccessKeyName=test;SharedAccessKey=test";

    /**
     * The suppliers are read when the context is built, after the extension has started GreenMail
     * and chosen its port.
     */
    @DynamicPropertySource
    static void hosts(DynamicPropertyRegistry registry) {
        registry.add("spring.mail.port", () -> greenMail.getSmtp().getPort());
        registry.add("azure.eventhub.connection-string", () -> HUB);
    }

    /**
     * Wraps the checked IOException so the call can be used in a static field initializer.
     */
    static String tempDir() {
        try {
            return Files.createTempDirectory("hub").toString();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired MockMvc mvc;
    @Autowired ObjectMapper objectMapper;
    @Autowired NotificationRepository notificationRepository;

    /**
     * Eight characters of a random UUID; with JUnit's default lifecycle each test method gets a
     * new instance and therefore its own run value.
     */
    final String run = UUID.randomUUID().toString().substring(0, 8);

    /**
     * Each call opens a new producer and sends a one-event batch. Using the run value as partition
     * key puts every event of one test on the same partition, which keeps them in send order.
     */
    void publish(String topic, String type, Map<String, Object> body) throws Exception {
        EventHubProducerClient producer = new EventHubClientBuilder().connectionString(HUB, "hgzero-events").buildProducerClient();
        EventDataBatch batch = producer.createBatch(new CreateBatchOptions().setPartitionKey(run));
        EventData event = new EventData(objectMapper.writeValueAsString(body));
        // The "type" and "topic" properties travel beside the JSON body and are not part of it.
        event.getProperties().put("type", type);
        event.getProperties().put("topic", topic);
        batch.tryAdd(event);
        producer.send(batch);
    }

    /**
     * Sends a MEETING_INVITATION request in which the email address serves as recipient id, name
     * and email, so notification settings saved under that address apply to this recipient.
     */
    void invite(String meetingId, String email, LocalDateTime start) throws Exception {
        Map<String, Object> data = new HashMap<>(Map.of("title", "분기 계획 회의", "startTime", start.toString(),
                "endTime", start.plusHours(1).toString(), "location", "5층", "organizerName", "Kim"));
        publish("notification", "NOTIFICATION_REQUEST", Map.of("notificationType", "MEETING_INVITATION",
                "recipientId", email, "recipientName", email, "recipientEmail", email, "title", "회의 초대",
                "message", "'분기 계획 회의' 회의에 초대되었습니다.", "templateData", data,
                "relatedEntityId", meetingId, "relatedEntityType", "MEETING", "requestedBy", "kim"));
    }

    /**
     * Polls up to 100 times, 100 ms apart, which is about 10 seconds. It returns the matches once
     * at least count have arrived and an empty array on timeout. With count 0 it returns at once
     * with whatever has arrived, and with count 2 after a single mail it waits the full time and
     * returns empty; both uses appear below as "nothing more arrived".
     */
    MimeMessage[] awaitMails(String to, int count) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            MimeMessage[] mails = Arrays.stream(greenMail.getReceivedMessages())
                    .filter(m -> GreenMailUtil.getAddressList(uncheckedRecipients(m)).contains(to)).toArray(MimeMessage[]::new);
            if (mails.length >= count) {
                return mails;
            }
            Thread.sleep(100);
        }
        return new MimeMessage[0];
    }

    /**
     * Turns the checked MessagingException into an unchecked one so getAllRecipients can be called
     * inside the stream lambda.
     */
    static jakarta.mail.Address[] uncheckedRecipients(MimeMessage message) {
        try {
            return message.getAllRecipients();
        } catch (jakarta.mail.MessagingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Before any PUT, a user with no stored row gets defaults with invitations on and SMS off.
     * After the PUT, a GET returns the changed values, and the do-not-disturb time comes back with
     * seconds added, so "22:00" is read back as "22:00:00".
     */
    @Test
    void settingsAreStoredWithDefaultsAndChanged() throws Exception {
        String userId = "user-" + run;
        mvc.perform(get("/notifications/settings").param("userId", userId)).andExpect(status().isOk())
                .andExpect(jsonPath("$.invitationEnabled").value(true)).andExpect(jsonPath("$.smsEnabled").value(false));
        mvc.perform(put("/notifications/settings").param("userId", userId).contentType(MediaType.APPLICATION_JSON)
                .content("{\"emailEnabled\":true,\"smsEnabled\":false,\"pushEnabled\":false,\"invitationEnabled\":false,"
                        + "\"todoAssignedEnabled\":true,\"todoReminderEnabled\":true,\"meetingReminderEnabled\":true,"
                        + "\"minutesUpdatedEnabled\":true,\"todoCompletedEnabled\":false,\"dndEnabled\":true,"
                        + "\"dndStartTime\":\"22:00\",\"dndEndTime\":\"08:00\"}"))
                .andExpect(status().isOk()).andExpect(jsonPath("$.invitationEnabled").value(false));
        mvc.perform(get("/notifications/settings").param("userId", userId))
                .andExpect(jsonPath("$.invitationEnabled").value(false)).andExpect(jsonPath("$.dndStartTime").value("22:00:00"));
    }

    @Test
    void invitationsBecomeEmailsExceptForARecipientWhoTurnedThemOff() throws Exception {
        String meetingId = "meeting-" + run;
        String lee = "lee-" + run + "@hgzero.com";
        String park = "park-" + run + "@hgzero.com";
        // Settings are stored under the recipient's email address, matching the recipient id that
        // invite sends. They are saved before any invitation is published, and the PUT response is
        // not checked.
        mvc.perform(put("/notifications/settings").param("userId", park).contentType(MediaType.APPLICATION_JSON)
                .content("{\"emailEnabled\":true,\"smsEnabled\":false,\"pushEnabled\":false,\"invitationEnabled\":false,"
                        + "\"todoAssignedEnabled\":true,\"todoReminderEnabled\":true,\"meetingReminderEnabled\":true,"
                        + "\"minutesUpdatedEnabled\":true,\"todoCompletedEnabled\":false,\"dndEnabled\":false}"));
        LocalDateTime start = LocalDateTime.of(2027, 3, 2, 14, 0);
        invite(meetingId, lee, start);
        invite(meetingId, park, start);
        // A meeting event for the same meeting follows the two invitations on the same partition
        // key.
        publish("meeting", "MEETING_STARTED", Map.of("meetingId", meetingId));

        // Exactly one mail is expected for the recipient who still has invitations enabled.
        MimeMessage[] mails = awaitMails(lee, 1);
        assertThat(mails).hasSize(1);
        assertThat(mails[0].getSubject()).contains("분기 계획 회의");
        // The body shows the start time with a space instead of ISO's "T" and without seconds, so
        // the template reformats the time rather than copying the sent string.
        assertThat(GreenMailUtil.getBody(mails[0])).contains("2027-03-02 14:00");
        // The sender is the configured from address that EmailClient sets on every message.
        assertThat(mails[0].getFrom()[0].toString()).isEqualTo("noreply@hgzero.com");
        // The pause gives the second invitation time to be processed; awaitMails with count 0 then
        // returns immediately, so an empty result means no mail reached that address.
        Thread.sleep(500);
        assertThat(awaitMails(park, 0)).isEmpty();

        // Of the notifications that point at this meeting, the one with a sent count of 1 is the
        // delivered invitation; if none has that count, orElseThrow fails the test.
        String id = notificationRepository.findByReferenceIdAndReferenceType(meetingId,
                com.evdalio.hgzero.notification.domain.Notification.ReferenceType.MEETING).stream()
                .filter(n -> n.getSentCount() == 1).findFirst().orElseThrow().getNotificationId();
        mvc.perform(get("/notifications/" + id)).andExpect(status().isOk())
                .andExpect(jsonPath("$.recipients[0].email").value(lee))
                .andExpect(jsonPath("$.recipients[0].status").value("SENT"));
        mvc.perform(get("/notifications").param("notificationType", "INVITATION")).andExpect(status().isOk())
                .andExpect(jsonPath("$[?(@.notificationId == '" + id + "')]").exists());
        mvc.perform(get("/notifications").param("notificationType", "INVITATION").param("referenceType", "TODO"))
                .andExpect(jsonPath("$[?(@.notificationId == '" + id + "')]").doesNotExist());
        // The window is one hour either side of now. The check is "at least one" because
        // notifications from other tests sharing the database may also be counted.
        mvc.perform(get("/notifications/statistics").param("startDate", LocalDateTime.now().minusHours(1).toString())
                .param("endDate", LocalDateTime.now().plusHours(1).toString()))
                .andExpect(jsonPath("$.sent").value(org.hamcrest.Matchers.greaterThanOrEqualTo(1)));
        // A random UUID matches no notification, so the detail endpoint answers 404.
        mvc.perform(get("/notifications/" + UUID.randomUUID())).andExpect(status().isNotFound());
    }

    @Test
    void aTodoAssignmentIsMailedToItsAssigneeOnce() throws Exception {
        String assignee = "choi-" + run + "@hgzero.com";
        // The same payload is published twice to check that an assignment produces only one mail.
        Map<String, Object> todo = new HashMap<>(Map.of("todoId", "todo-" + run, "title", "예산안 검토",
                "assigneeId", assignee, "assigneeName", "Choi", "assignedBy", "kim", "assignedByName", "Kim",
                "dueDate", "2027-03-10", "eventType", "TODO_ASSIGNED"));
        publish("todo", "TODO_ASSIGNED", todo);
        publish("todo", "TODO_ASSIGNED", todo);

        MimeMessage[] mails = awaitMails(assignee, 1);
        assertThat(mails).hasSize(1);
        assertThat(mails[0].getSubject()).isEqualTo("Todo 할당: 예산안 검토");
        // The due date has no time part, so the mail shows it at midnight, "00:00".
        assertThat(GreenMailUtil.getBody(mails[0])).contains("2027-03-10 00:00");
        Thread.sleep(500);
        // After the pause, waiting for a second mail runs the full poll and returns empty when
        // only one arrived.
        assertThat(awaitMails(assignee, 2)).isEmpty();
    }
}
