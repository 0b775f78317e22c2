/*
 * Runs meeting creation, templates, start and end, invitation, cancellation, the dashboard and the
 * template list through MockMvc and the real controllers and services. Each test checks HTTP
 * status, error codes, JSON fields, stored rows and events received from the hub. The helpers for
 * creating meetings, wrapping requests, reading data and awaiting events are inherited from the
 * base class.
 */
package com.evdalio.hgzero.meeting;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The meeting jobs through the real controllers and services.
 */
class MeetingLifecycleTest extends MeetingServiceTestBase {

    @Test
    void createRefusesReversedTimesAndTheOrganizersOverlappingMeeting() throws Exception {
        // A one-hour meeting from base with two participant emails. Its id is reused below.
        String id = data(create("기획 회의", base, base.plusHours(1), "lee@hgzero.com", "park@hgzero.com")
                .andExpect(status().isCreated())).get("meetingId").asText();
        // Overlapping that meeting by thirty minutes for the same organizer gives 409 with B007.
        create("겹침", base.plusMinutes(30), base.plusHours(2), "lee@hgzero.com").andExpect(status().isConflict())
                .andExpect(jsonPath("$.errorCode").value("B007"));
        // The range from 3h to 2h after base lies clear of the first meeting, so only the reversed
        // times can cause this 400 with B006.
        create("역순", base.plusHours(3), base.plusHours(2), "lee@hgzero.com").andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errorCode").value("B006"));

        mvc.perform(as(get("/api/meetings/" + id))).andExpect(jsonPath("$.data.participants.length()").value(2));
        awaitEvents(2);
        // Exactly two NOTIFICATION_REQUEST events must arrive, matching the two participants.
        assertThat(received).filteredOn(e -> e.startsWith("NOTIFICATION_REQUEST")).hasSize(2);
    }

    @Test
    void templateStartAndEndFollowTheStoredMeeting() throws Exception {
        String id = data(create("스프린트", base, base.plusHours(1), "lee@hgzero.com")).get("meetingId").asText();
        // An unknown template id is rejected with 400, while scrum is accepted.
        mvc.perform(as(put("/api/meetings/" + id + "/template")).content("{\"templateId\":\"nope\"}"))
                .andExpect(status().isBadRequest());
        mvc.perform(as(put("/api/meetings/" + id + "/template")).content("{\"templateId\":\"scrum\"}"))
                .andExpect(status().isOk());

        JsonNode session = data(mvc.perform(as(post("/api/meetings/" + id + "/start"))).andExpect(status().isCreated()));
        String minutesId = session.get("minutesId").asText();
        // The WebSocket URL ends with the new minutes id.
        assertThat(session.get("websocketUrl").asText()).isEqualTo("ws://localhost/ws/minutes/" + minutesId);
        // Starting stores both a session for the meeting and the minutes row.
        assertThat(sessionReader.findByMeetingId(id)).isNotEmpty();
        assertThat(minutesRepository.existsById(minutesId)).isTrue();
        mvc.perform(as(get("/api/meetings/" + id))).andExpect(jsonPath("$.data.status").value("IN_PROGRESS"))
                .andExpect(jsonPath("$.data.participants.length()").value(1));
        // A second start of an IN_PROGRESS meeting gives 400.
        mvc.perform(as(post("/api/meetings/" + id + "/start"))).andExpect(status().isBadRequest());
        awaitEvents(2);
        assertThat(received).anyMatch(e -> e.startsWith("MEETING_STARTED") && e.contains(id));

        mvc.perform(as(post("/api/meetings/" + id + "/end"))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.title").value("스프린트"))
                .andExpect(jsonPath("$.data.participantCount").value(1));
        mvc.perform(as(get("/api/meetings/" + id))).andExpect(jsonPath("$.data.status").value("COMPLETED"));
        // Ending an already COMPLETED meeting gives 400.
        mvc.perform(as(post("/api/meetings/" + id + "/end"))).andExpect(status().isBadRequest());
    }

    @Test
    void endingAnUnstartedMeetingGivesItEmptyMinutes() throws Exception {
        String id = data(create("바로 종료", base, base.plusHours(1), "lee@hgzero.com")).get("meetingId").asText();
        mvc.perform(as(post("/api/meetings/" + id + "/end"))).andExpect(status().isOk());
        // Ending without a start still leaves exactly one minutes row for the meeting.
        assertThat(minutesRepository.findByMeetingId(id)).hasSize(1);
    }

    @Test
    void inviteAddsAParticipantOnceAndPublishesTheRequest() throws Exception {
        String id = data(create("초대", base, base.plusHours(1), "lee@hgzero.com")).get("meetingId").asText();
        mvc.perform(as(post("/api/meetings/" + id + "/invite")).content("{\"email\":\"choi@hgzero.com\"}"))
                .andExpect(status().isOk());
        // Inviting the same email again gives 409, and the participant count stays at 2, the
        // organizer plus choi.
        mvc.perform(as(post("/api/meetings/" + id + "/invite")).content("{\"email\":\"choi@hgzero.com\"}"))
                .andExpect(status().isConflict());
        mvc.perform(as(get("/api/meetings/" + id))).andExpect(jsonPath("$.data.participants.length()").value(2));
        awaitEvents(2);
        assertThat(received).anyMatch(e -> e.startsWith("NOTIFICATION_REQUEST") && e.contains("choi@hgzero.com"));
    }

    @Test
    void aCancelledMeetingCannotBeStartedEvenWhenCached() throws Exception {
        String id = data(create("취소", base, base.plusHours(1), "lee@hgzero.com")).get("meetingId").asText();
        // This GET loads the meeting before cancelling, so the start below checks that a loaded
        // copy does not hide the cancellation.
        mvc.perform(as(get("/api/meetings/" + id))).andExpect(status().isOk());
        // A bare X-User-Id header without the as wrapper is refused with 403, while the wrapped
        // delete succeeds.
        mvc.perform(delete("/api/meetings/" + id).header("X-User-Id", "lee")).andExpect(status().isForbidden());
        mvc.perform(as(delete("/api/meetings/" + id))).andExpect(status().isOk());
        mvc.perform(as(post("/api/meetings/" + id + "/start"))).andExpect(status().isBadRequest());
        mvc.perform(as(get("/api/meetings/" + UUID.randomUUID()))).andExpect(status().isNotFound());
    }

    @Test
    void dashboardCountsTheUsersMeetingsAndMinutes() throws Exception {
        create("다가오는 회의", base, base.plusHours(1), "lee@hgzero.com");
        String started = data(create("진행 회의", base.plusHours(2), base.plusHours(3), "lee@hgzero.com")).get("meetingId").asText();
        // Only this meeting is started, so only it gets minutes.
        mvc.perform(as(post("/api/meetings/" + started + "/start")));

        // Both meetings count as upcoming, and the started one gives the single myMinutes entry.
        mvc.perform(as(get("/api/meetings/dashboard"))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.upcomingMeetings.length()").value(2))
                .andExpect(jsonPath("$.data.myMinutes.length()").value(1));
        // The 7days period view returns the same counts for these two meetings.
        mvc.perform(as(get("/api/meetings/dashboard/period/7days"))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.upcomingMeetings.length()").value(2))
                .andExpect(jsonPath("$.data.myMinutes.length()").value(1));
    }

    @Test
    void templatesAreListed() throws Exception {
        // Four templates are listed, and scrum is the second one, at index 1.
        mvc.perform(as(get("/api/meetings/templates"))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.totalCount").value(4))
                .andExpect(jsonPath("$.data.templateList[1].templateId").value("scrum"));
    }
}
