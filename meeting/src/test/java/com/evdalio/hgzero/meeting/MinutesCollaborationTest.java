package com.evdalio.hgzero.meeting;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.evdalio.hgzero.meeting.infra.gateway.repository.MinutesSectionJpaRepository;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

/**
 * Minutes, sections, todos and the WebSocket collaboration of a meeting started with a template.
 */
class MinutesCollaborationTest extends MeetingServiceTestBase {

    /**
     * The real server port. WebSocket tests need it because they connect over the network instead
     * of going through MockMvc.
     */
    @LocalServerPort int port;
    @Autowired MinutesSectionJpaRepository sectionRepository;

    String meetingId;
    String minutesId;
    JsonNode agendas;

    /**
     * Sets the template before starting the meeting, so the minutes created by start carry the
     * template's sections. The agendas read afterwards list those sections in order for
     * section(i).
     */
    @BeforeEach
    void startAMeetingWithTheGeneralTemplate() throws Exception {
        meetingId = data(create("설계 검토 회의", base, base.plusHours(1), "lee@hgzero.com")).get("meetingId").asText();
        mvc.perform(as(put("/api/meetings/" + meetingId + "/template")).content("{\"templateId\":\"general\"}"));
        minutesId = data(mvc.perform(as(post("/api/meetings/" + meetingId + "/start")))).get("minutesId").asText();
        agendas = data(mvc.perform(as(get("/api/meetings/minutes/" + minutesId)))).get("agendas");
    }

    /**
     * A second user whose id is derived from this test's user. No email header or content type is
     * sent unless the test adds them, as the first test does to present a participant's email.
     */
    MockHttpServletRequestBuilder asOther(MockHttpServletRequestBuilder request) {
        return request.header("X-User-Id", "other-" + user).header("X-User-Name", "Other");
    }

    /**
     * The index follows template order: 0 overview, 1 discussion, 2 decisions, 3 action items, as
     * the first test asserts by title.
     */
    String section(int index) {
        return agendas.get(index).get("agendaId").asText();
    }

    /**
     * Reads the stored text straight from the repository, so assertions check what was persisted
     * rather than what was relayed. Throws if the section id is not found.
     */
    String content(String sectionId) {
        return sectionRepository.findById(sectionId).orElseThrow().getContent();
    }

    /**
     * The headers carry the identity on the handshake, and each text frame is parsed and queued
     * for next(). Waits up to 5 seconds for the handshake, then appends the session to the
     * caller's list, so a session's list index equals its connection order.
     */
    BlockingQueue<JsonNode> connect(String userId, List<WebSocketSession> sessions) throws Exception {
        BlockingQueue<JsonNode> inbox = new LinkedBlockingQueue<>();
        WebSocketHttpHeaders headers = new WebSocketHttpHeaders();
        headers.add("X-User-Id", userId);
        headers.add("X-User-Name", userId);
        sessions.add(new StandardWebSocketClient().execute(new TextWebSocketHandler() {
            @Override
            protected void handleTextMessage(WebSocketSession session, TextMessage message) throws Exception {
                inbox.add(objectMapper.readTree(message.getPayload()));
            }
        }, headers, URI.create("ws://localhost:" + port + "/ws/minutes/" + minutesId)).get(5, TimeUnit.SECONDS));
        return inbox;
    }

    /**
     * Discards messages of other types until one of the wanted type arrives. Each poll waits up to
     * 5 seconds, so the method fails only after 5 quiet seconds. Discarded messages are lost, so a
     * later next() cannot find a message that was skipped earlier.
     */
    JsonNode next(BlockingQueue<JsonNode> inbox, String type) throws InterruptedException {
        for (JsonNode message = inbox.poll(5, TimeUnit.SECONDS); message != null; message = inbox.poll(5, TimeUnit.SECONDS)) {
            if (type.equals(message.get("type").asText())) {
                return message;
            }
        }
        throw new AssertionError("no " + type);
    }

    /**
     * Map.of rejects null values, so callers pass "" as the content of lock and cursor messages.
     */
    void send(WebSocketSession session, String type, String sectionId, String content) throws Exception {
        session.sendMessage(new TextMessage(objectMapper.writeValueAsString(
                java.util.Map.of("type", type, "sectionId", sectionId, "content", content))));
    }

    @Test
    void theDraftMinutesCarryTheTemplatesSectionsAndAreListed() throws Exception {
        // The titles must match the template's four sections in exactly this order.
        assertThat(agendas).extracting(a -> a.get("title").asText())
                .containsExactly("회의 개요", "논의 사항", "결정 사항", "액션 아이템");
        mvc.perform(as(get("/api/meetings/minutes"))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.minutesList[0].minutesId").value(minutesId));
        mvc.perform(as(patch("/api/meetings/minutes/" + minutesId)).content("{\"title\":\"설계 검토 회의록 v2\",\"memo\":\"메모\"}"))
                .andExpect(status().isOk());
        mvc.perform(as(get("/api/meetings/minutes/" + minutesId))).andExpect(jsonPath("$.data.title").value("설계 검토 회의록 v2"))
                .andExpect(jsonPath("$.data.memo").value("메모"))
                .andExpect(jsonPath("$.data.meeting.participants[0].userId").value("lee@hgzero.com"))
                .andExpect(jsonPath("$.data.dashboard.decisions").isEmpty());
        // Without an email header the other user is refused. With the participant email from the
        // setup meeting, the same request is allowed.
        mvc.perform(asOther(get("/api/meetings/minutes/" + minutesId))).andExpect(status().isForbidden());
        mvc.perform(asOther(get("/api/meetings/minutes/" + minutesId)).header("X-User-Email", "lee@hgzero.com"))
                .andExpect(status().isOk());

        // A second meeting is started whose title lacks the search term. With size 1, the search
        // must still return the first minutes and report exactly one match in total.
        String later = data(create("예산 회의", base.plusHours(2), base.plusHours(3), "lee@hgzero.com")).get("meetingId").asText();
        mvc.perform(as(post("/api/meetings/" + later + "/start")));
        mvc.perform(as(get("/api/meetings/minutes")).param("search", "설계").param("size", "1"))
                .andExpect(jsonPath("$.data.minutesList[0].minutesId").value(minutesId))
                .andExpect(jsonPath("$.data.totalCount").value(1));
    }

    @Test
    void sectionUpdatesAreStoredAndRelayedOnlyFromTheLockHolder() throws Exception {
        List<WebSocketSession> sessions = new java.util.ArrayList<>();
        BlockingQueue<JsonNode> editor = connect(user, sessions);
        BlockingQueue<JsonNode> viewer = connect("other-" + user, sessions);
        String discussion = section(1);

        // The first session, this test's user, takes the lock. Waiting for SECTION_LOCKED on the
        // viewer ensures the lock is in place before the viewer tries to edit.
        send(sessions.get(0), "SECTION_LOCK", discussion, "");
        next(viewer, "SECTION_LOCKED");
        // The viewer does not hold the lock, so its update must come back as an ERROR with a
        // non-blank message.
        send(sessions.get(1), "SECTION_UPDATE", discussion, "다른 사용자의 수정");
        assertThat(next(viewer, "ERROR").get("message").asText()).isNotBlank();
        // The holder's update must be relayed to the viewer and also stored.
        send(sessions.get(0), "SECTION_UPDATE", discussion, "결제 모듈 장애 복구 방식을 논의하였다.");
        assertThat(next(viewer, "SECTION_UPDATED").get("content").asText()).isEqualTo("결제 모듈 장애 복구 방식을 논의하였다.");
        assertThat(content(discussion)).isEqualTo("결제 모듈 장애 복구 방식을 논의하였다.");
        // A cursor move from a user who does not hold the lock is still relayed to the other
        // session.
        send(sessions.get(1), "CURSOR_MOVE", discussion, "");
        next(editor, "CURSOR_MOVED");
        for (WebSocketSession session : sessions) {
            session.close();
        }
    }

    @Test
    void aDroppedConnectionIsAnnouncedAsLeft() throws Exception {
        List<WebSocketSession> sessions = new java.util.ArrayList<>();
        BlockingQueue<JsonNode> viewer = connect(user, sessions);
        // A raw HTTP upgrade on a plain socket joins as user "dropped" with no WebSocket client to
        // send a close frame. The handshake response is never read.
        try (java.net.Socket socket = new java.net.Socket("localhost", port)) {
            socket.getOutputStream().write(("GET /ws/minutes/" + minutesId + " HTTP/1.1\r\nHost: localhost\r\n"
                    + "Upgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\n"
                    + "Sec-WebSocket-Version: 13\r\nX-User-Id: dropped\r\nX-User-Name: dropped\r\n\r\n").getBytes());
            next(viewer, "USER_JOINED");
            // Linger enabled with a timeout of 0 makes the socket's close reset the TCP connection
            // instead of shutting it down normally, so the server sees the connection drop.
            socket.setSoLinger(true, 0);
        }
        // The remaining session must be told that "dropped" left.
        assertThat(next(viewer, "USER_LEFT").get("userId").asText()).isEqualTo("dropped");
        sessions.get(0).close();
    }

    @Test
    void onlyTheHolderUnlocksASectionAndVerifyMarksIt() throws Exception {
        String overview = section(0);
        String lock = "/api/meetings/minutes/" + minutesId + "/sections/" + overview + "/lock";
        mvc.perform(as(post(lock))).andExpect(status().isOk());
        // While this user holds the lock, the other user can neither take it nor release it. After
        // the holder releases it, the other user can lock it.
        mvc.perform(asOther(post(lock))).andExpect(status().isBadRequest());
        mvc.perform(asOther(delete(lock))).andExpect(status().isBadRequest());
        mvc.perform(as(delete(lock))).andExpect(status().isOk());
        mvc.perform(asOther(post(lock))).andExpect(status().isOk());
        // Verification is requested by this user while the other user holds the lock, and it still
        // succeeds.
        mvc.perform(as(post("/api/meetings/minutes/" + minutesId + "/sections/" + overview + "/verify"))).andExpect(status().isOk());
        assertThat(sectionRepository.findById(overview).orElseThrow().getVerified()).isTrue();

        List<WebSocketSession> sessions = new java.util.ArrayList<>();
        BlockingQueue<JsonNode> holder = connect("other-" + user, sessions);
        // The other user still holds the lock, yet its update to the verified section is refused
        // and the stored content stays empty.
        send(sessions.get(0), "SECTION_UPDATE", overview, "검증 후 수정");
        next(holder, "ERROR");
        assertThat(content(overview)).isEmpty();
        sessions.get(0).close();
    }

    @Test
    void finalizeRefusesIncompleteMinutesAndAcceptsFilledOnes() throws Exception {
        // Ends the meeting first. Finalising while every template section is still empty must then
        // be rejected.
        mvc.perform(as(post("/api/meetings/" + meetingId + "/end"))).andExpect(status().isOk());
        String finalize = "/api/meetings/minutes/" + minutesId + "/finalize";
        mvc.perform(as(post(finalize))).andExpect(status().isBadRequest());

        List<WebSocketSession> sessions = new java.util.ArrayList<>();
        BlockingQueue<JsonNode> inbox = connect(user, sessions);
        connect("other-" + user, sessions);
        String[] texts = {"결제 모듈 설계 검토", "장애 복구 방식과 배포 일정에 대해 충분히 논의하였다.", "이중화 구성으로 결정", "설계 문서 작성"};
        // No lock is taken, so the second session edits each section directly. Waiting for each
        // SECTION_UPDATED on the first session keeps the four writes in order before finalising.
        for (int i = 0; i < texts.length; i++) {
            send(sessions.get(1), "SECTION_UPDATE", section(i), texts[i]);
            next(inbox, "SECTION_UPDATED");
        }
        mvc.perform(as(post(finalize))).andExpect(status().isOk()).andExpect(jsonPath("$.data.status").value("FINALIZED"));
        // Finalising must lock the sections; the decisions section is checked as a sample.
        assertThat(sectionRepository.findById(section(2)).orElseThrow().getLocked()).isTrue();
        // Waits up to 5 seconds for five events, then requires one MINUTES_FINALIZED entry whose
        // body contains these minutes' id.
        awaitEvents(5);
        assertThat(received).anyMatch(e -> e.startsWith("MINUTES_FINALIZED") && e.contains(minutesId));
    }

    @Test
    void todosAreCreatedChangedCompletedAndListed() throws Exception {
        String assignee = "assignee-" + user;
        // The due date is five days after base's date; for example, a base on the 12th gives the
        // 17th.
        String todoId = data(mvc.perform(as(post("/api/meetings/todos")).content(objectMapper.writeValueAsString(java.util.Map.of(
                "minutesId", minutesId, "title", "설계 문서 작성", "description", "결제 모듈", "assigneeId", assignee,
                "assigneeName", "담당자", "dueDate", base.toLocalDate().plusDays(5).toString(), "priority", "HIGH"))))
                .andExpect(status().isOk())).get("todoId").asText();
        mvc.perform(get("/api/meetings/todos").header("X-User-Id", assignee).header("X-User-Name", "담당자"));
        // Patching only the title must leave priority as HIGH, so the update is partial.
        mvc.perform(as(patch("/api/meetings/todos/" + todoId)).content("{\"title\":\"설계 문서 작성 v2\"}"))
                .andExpect(jsonPath("$.data.title").value("설계 문서 작성 v2"))
                .andExpect(jsonPath("$.data.priority").value("HIGH"));
        mvc.perform(get("/api/meetings/todos").header("X-User-Id", assignee).header("X-User-Name", "담당자"))
                .andExpect(jsonPath("$.data.todoList[0].todoId").value(todoId))
                .andExpect(jsonPath("$.data.todoList[0].title").value("설계 문서 작성 v2"))
                .andExpect(jsonPath("$.data.todoList[0].assigneeName").value("담당자"))
                .andExpect(jsonPath("$.data.todoList[0].meetingTitle").value("설계 검토 회의"))
                .andExpect(jsonPath("$.data.todoList[0].meetingId").value(meetingId));
        mvc.perform(as(patch("/api/meetings/todos/" + todoId)).content("{\"assigneeId\":\"next-" + user + "\"}"));
        mvc.perform(get("/api/meetings/todos").header("X-User-Id", assignee).header("X-User-Name", "담당자"))
                .andExpect(jsonPath("$.data.todoList").isEmpty());
        mvc.perform(as(patch("/api/meetings/todos/" + todoId + "/complete"))).andExpect(jsonPath("$.data.status").value("COMPLETED"));
        mvc.perform(as(get("/api/meetings/minutes"))).andExpect(jsonPath("$.data.minutesList[0].todoCount").value(1))
                .andExpect(jsonPath("$.data.minutesList[0].completedTodoCount").value(1));
        awaitEvents(4);
        assertThat(received).anyMatch(e -> e.startsWith("TODO_ASSIGNED") && e.contains(todoId));
        assertThat(received).anyMatch(e -> e.startsWith("TODO_COMPLETED"));
    }
}
