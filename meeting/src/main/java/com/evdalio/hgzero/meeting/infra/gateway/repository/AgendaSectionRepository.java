/*
 * Spring Data JPA repository for agenda section entities with String ids, offering derived lookups
 * by minutes or meeting.
 */
package com.evdalio.hgzero.meeting.infra.gateway.repository;

import com.evdalio.hgzero.meeting.infra.gateway.entity.AgendaSectionEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AgendaSectionRepository extends JpaRepository<AgendaSectionEntity, String> {

    /**
     * Spring derives the query from the method name, sorting ascending by agendaNumber; no match
     * returns an empty list.
     */
    List<AgendaSectionEntity> findByMinutesIdOrderByAgendaNumber(String minutesId);

    List<AgendaSectionEntity> findByMeetingIdOrderByAgendaNumber(String meetingId);
}
