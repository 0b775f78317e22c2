/*
 * Stores and fetches objects in Redis as JSON text, one key per item, built from a fixed prefix
 * plus an ID or caller-built key. Each write serializes with the shared ObjectMapper and sets an
 * expiry, either the caller's seconds or a fixed duration per kind. Each read parses the stored
 * text back, returning null or an empty Optional when the key is absent. Most methods catch every
 * exception and only log it, so a Redis or JSON failure looks to callers like a miss, and they
 * must fall back to the source. Entries are removed by exact key or by KEYS pattern.
 */
package com.evdalio.hgzero.meeting.infra.cache;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evdalio.hgzero.common.dto.AiAnalysisDTO;
import com.evdalio.hgzero.meeting.infra.dto.response.MinutesDetailResponse;
import com.evdalio.hgzero.meeting.infra.dto.response.MinutesListResponse;
import com.evdalio.hgzero.meeting.infra.dto.response.TemplateDetailResponse;
import com.evdalio.hgzero.meeting.infra.dto.response.TemplateListResponse;
import com.evdalio.hgzero.meeting.infra.dto.response.TodoListResponse;

import java.time.Duration;
import java.util.Optional;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * Redis Cache Service
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class CacheService {

    /**
     * Both keys and values are plain strings, so every object crosses this boundary as JSON text
     * produced by objectMapper.
     */
    private final RedisTemplate<String, String> redisTemplate;
    /**
     * The same mapper is used for writes and reads, so a round trip depends on its modules and
     * date settings; changing them can leave old entries unparseable, which reads then report as
     * null.
     */
    private final ObjectMapper objectMapper;

    // Cache Key Prefixes
    private static final String MEETING_PREFIX = "meeting:";
    /**
     * This is also the leading part of the list and detail prefixes below, so an id given to
     * cacheMinutes that starts with "list:" or "detail:" lands in their key space; for example, id
     * "detail:7" gives "minutes:detail:7".
     */
    private static final String MINUTES_PREFIX = "minutes:";
    private static final String MINUTES_LIST_PREFIX = "minutes:list:";
    private static final String MINUTES_DETAIL_PREFIX = "minutes:detail:";
    private static final String TODO_PREFIX = "todo:";
    private static final String TODO_LIST_PREFIX = "todo:list:";
    private static final String TODO_DETAIL_PREFIX = "todo:detail:";
    private static final String TEMPLATE_PREFIX = "template:";
    private static final String TEMPLATE_LIST_PREFIX = "template:list:";
    private static final String TEMPLATE_DETAIL_PREFIX = "template:detail:";
    /**
     * Keyed by user ID alone, so each user has at most one dashboard entry, and a new
     * cacheDashboard overwrites it.
     */
    private static final String DASHBOARD_PREFIX = "dashboard:";
    private static final String SESSION_PREFIX = "session:";
    private static final String AI_ANALYSIS_PREFIX = "ai:analysis:";

    /**
     * 회의 정보 캐싱
     */
    public void cacheMeeting(String meetingId, Object data, long ttl) {
        // Any exception, from serialization or from Redis, is logged and dropped, so the caller
        // never learns that the entry was not stored.
        try {
            String key = MEETING_PREFIX + meetingId;
            // Passing null data stores the JSON text "null", which reads back as null and so looks
            // the same as a miss.
            String value = objectMapper.writeValueAsString(data);
            // ttl is in seconds; for example, ttl 300 keeps the entry five minutes, and a later
            // call with the same meetingId replaces both the value and the expiry.
            redisTemplate.opsForValue().set(key, value, Duration.ofSeconds(ttl));
            log.debug("회의 정보 캐시 저장 - meetingId: {}", meetingId);
        } catch (Exception e) {
            log.error("회의 정보 캐시 저장 실패 - meetingId: {}", meetingId, e);
        }
    }

    /**
     * 회의 정보 조회
     */
    public <T> T getCachedMeeting(String meetingId, Class<T> clazz) {
        // Returns null both when the key is absent or expired and when reading or parsing fails;
        // clazz must match the shape that was written, or parsing fails and null comes back.
        try {
            String key = MEETING_PREFIX + meetingId;
            String value = redisTemplate.opsForValue().get(key);
            if (value == null) {
                return null;
            }

            // Logged before parsing, so a payload that then fails to parse produces both this line
            // and the error log.
            log.debug("회의 정보 캐시 조회 성공 - meetingId: {}", meetingId);
            return objectMapper.readValue(value, clazz);
        } catch (Exception e) {
            log.error("회의 정보 캐시 조회 실패 - meetingId: {}", meetingId, e);
            return null;
        }
    }

    /**
     * 회의록 캐싱
     */
    public void cacheMinutes(String minutesId, Object data, long ttl) {
        // Same flow as cacheMeeting under the minutes: prefix, with the expiry in caller-supplied
        // seconds.
        try {
            String key = MINUTES_PREFIX + minutesId;
            String value = objectMapper.writeValueAsString(data);
            redisTemplate.opsForValue().set(key, value, Duration.ofSeconds(ttl));
            log.debug("회의록 정보 캐시 저장 - minutesId: {}", minutesId);
        } catch (Exception e) {
            log.error("회의록 정보 캐시 저장 실패 - minutesId: {}", minutesId, e);
        }
    }

    /**
     * 회의록 조회
     */
    public <T> T getCachedMinutes(String minutesId, Class<T> clazz) {
        // Same contract as getCachedMeeting: null on a miss or on any failure.
        try {
            String key = MINUTES_PREFIX + minutesId;
            String value = redisTemplate.opsForValue().get(key);
            if (value == null) {
                return null;
            }

            log.debug("회의록 정보 캐시 조회 성공 - minutesId: {}", minutesId);
            return objectMapper.readValue(value, clazz);
        } catch (Exception e) {
            log.error("회의록 정보 캐시 조회 실패 - minutesId: {}", minutesId, e);
            return null;
        }
    }

    /**
     * 대시보드 데이터 캐싱
     */
    public void cacheDashboard(String userId, Object data, long ttl) {
        // Overwrites any earlier dashboard for this user and resets its expiry to ttl seconds.
        try {
            String key = DASHBOARD_PREFIX + userId;
            String value = objectMapper.writeValueAsString(data);
            redisTemplate.opsForValue().set(key, value, Duration.ofSeconds(ttl));
            log.debug("대시보드 데이터 캐시 저장 - userId: {}", userId);
        } catch (Exception e) {
            log.error("대시보드 데이터 캐시 저장 실패 - userId: {}", userId, e);
        }
    }

    /**
     * 대시보드 데이터 조회
     */
    public <T> T getCachedDashboard(String userId, Class<T> clazz) {
        // Returns null on a miss or on any read or parse error, so the two cases cannot be told
        // apart here.
        try {
            String key = DASHBOARD_PREFIX + userId;
            String value = redisTemplate.opsForValue().get(key);
            if (value == null) {
                return null;
            }

            log.debug("대시보드 데이터 캐시 조회 성공 - userId: {}", userId);
            return objectMapper.readValue(value, clazz);
        } catch (Exception e) {
            log.error("대시보드 데이터 캐시 조회 실패 - userId: {}", userId, e);
            return null;
        }
    }

    /**
     * 세션 정보 캐싱
     */
    public void cacheSession(String sessionId, Object data, long ttl) {
        // Same store flow as the other caller-TTL methods, under the session: prefix.
        try {
            String key = SESSION_PREFIX + sessionId;
            String value = objectMapper.writeValueAsString(data);
            redisTemplate.opsForValue().set(key, value, Duration.ofSeconds(ttl));
            log.debug("세션 정보 캐시 저장 - sessionId: {}", sessionId);
        } catch (Exception e) {
            log.error("세션 정보 캐시 저장 실패 - sessionId: {}", sessionId, e);
        }
    }

    /**
     * 세션 정보 조회
     */
    public <T> T getCachedSession(String sessionId, Class<T> clazz) {
        // Returns null on a miss or a failure, like the other generic getters.
        try {
            String key = SESSION_PREFIX + sessionId;
            String value = redisTemplate.opsForValue().get(key);
            if (value == null) {
                return null;
            }

            log.debug("세션 정보 캐시 조회 성공 - sessionId: {}", sessionId);
            return objectMapper.readValue(value, clazz);
        } catch (Exception e) {
            log.error("세션 정보 캐시 조회 실패 - sessionId: {}", sessionId, e);
            return null;
        }
    }

    /**
     * 캐시 삭제
     */
    public void evictCache(String prefix, String id) {
        // The prefix is raw text from the caller, and the prefix constants are private, so a
        // caller must repeat the literal; for example, prefix "meeting:" and id "42" delete
        // "meeting:42".
        try {
            String key = prefix + id;
            // Deleting a key that does not exist is not an error.
            redisTemplate.delete(key);
            log.debug("캐시 삭제 - key: {}", key);
        } catch (Exception e) {
            log.error("캐시 삭제 실패 - key: {}", prefix + id, e);
        }
    }

    /**
     * 패턴으로 캐시 삭제
     */
    public void evictCacheByPattern(String pattern) {
        // pattern uses Redis glob syntax, so *, ? and [ ] in it act as wildcards, not literal
        // text.
        try {
            // RedisTemplate.keys runs the Redis KEYS command, which scans the whole keyspace, so
            // its cost grows with the total key count, not the match count.
            Set<String> keys = redisTemplate.keys(pattern);
            // Skips the delete call when no key matches, since there is nothing to remove.
            if (keys != null && !keys.isEmpty()) {
                redisTemplate.delete(keys);
                log.debug("패턴 캐시 삭제 - pattern: {}, count: {}", pattern, keys.size());
            }
        } catch (Exception e) {
            log.error("패턴 캐시 삭제 실패 - pattern: {}", pattern, e);
        }
    }

    // ===== MinutesListResponse 전용 메서드 =====

    /**
     * MinutesListResponse 캐시 저장
     *
     * @param cacheKey 캐시 키
     * @param response MinutesListResponse
     */
    public void cacheMinutesList(String cacheKey, MinutesListResponse response) {
        try {
            String value = objectMapper.writeValueAsString(response);
            // Uses a fixed ten-minute expiry; the caller's cacheKey is appended after
            // minutes:list: and must contain the user ID for evictCacheMinutesList to find it.
            redisTemplate.opsForValue().set(MINUTES_LIST_PREFIX + cacheKey, value, Duration.ofMinutes(10));
            log.debug("회의록 목록 캐시 저장 - key: {}", cacheKey);
        } catch (Exception e) {
            log.error("회의록 목록 캐시 저장 실패 - key: {}", cacheKey, e);
        }
    }

    /**
     * MinutesListResponse 캐시 조회
     *
     * @param cacheKey 캐시 키
     * @return MinutesListResponse (없으면 null)
     */
    public MinutesListResponse getCachedMinutesList(String cacheKey) {
        try {
            // Returns null on a miss or on any read or parse error.
            String value = redisTemplate.opsForValue().get(MINUTES_LIST_PREFIX + cacheKey);
            if (value == null) {
                return null;
            }
            return objectMapper.readValue(value, MinutesListResponse.class);
        } catch (Exception e) {
            log.error("회의록 목록 캐시 조회 실패 - key: {}", cacheKey, e);
            return null;
        }
    }

    /**
     * MinutesDetailResponse 캐시 저장
     *
     * @param minutesId 회의록 ID
     * @param response MinutesDetailResponse
     */
    public void cacheMinutesDetail(String minutesId, MinutesDetailResponse response) {
        try {
            String value = objectMapper.writeValueAsString(response);
            // Uses a fixed five-minute expiry, shorter than the list entries' ten.
            redisTemplate.opsForValue().set(MINUTES_DETAIL_PREFIX + minutesId, value, Duration.ofMinutes(5));
            log.debug("회의록 상세 캐시 저장 - minutesId: {}", minutesId);
        } catch (Exception e) {
            log.error("회의록 상세 캐시 저장 실패 - minutesId: {}", minutesId, e);
        }
    }

    /**
     * MinutesDetailResponse 캐시 조회
     *
     * @param minutesId 회의록 ID
     * @return MinutesDetailResponse (없으면 null)
     */
    public MinutesDetailResponse getCachedMinutesDetail(String minutesId) {
        try {
            String value = redisTemplate.opsForValue().get(MINUTES_DETAIL_PREFIX + minutesId);
            if (value == null) {
                return null;
            }
            return objectMapper.readValue(value, MinutesDetailResponse.class);
        } catch (Exception e) {
            log.error("회의록 상세 캐시 조회 실패 - minutesId: {}", minutesId, e);
            return null;
        }
    }

    /**
     * MinutesDetail 캐시 삭제
     *
     * @param minutesId 회의록 ID
     */
    public void evictCacheMinutesDetail(String minutesId) {
        // Not wrapped in try, unlike evictCache, so a Redis error propagates to the caller.
        redisTemplate.delete(MINUTES_DETAIL_PREFIX + minutesId);
        log.debug("회의록 상세 캐시 삭제 - minutesId: {}", minutesId);
    }

    /**
     * MinutesList 캐시 삭제 (패턴 매칭)
     *
     * @param userId 사용자 ID
     */
    public void evictCacheMinutesList(String userId) {
        // Matches any list key whose part after the prefix contains userId; for example, userId
        // "u1" gives "minutes:list:*u1*", which also matches a key holding "u10".
        evictCacheByPattern(MINUTES_LIST_PREFIX + "*" + userId + "*");
        log.debug("회의록 목록 캐시 삭제 - userId: {}", userId);
    }

    // ===== Todo 캐시 메서드 =====

    /**
     * TodoListResponse 캐시 저장
     *
     * @param cacheKey 캐시 키
     * @param response TodoListResponse
     */
    public void cacheTodoList(String cacheKey, TodoListResponse response) {
        try {
            String value = objectMapper.writeValueAsString(response);
            // Uses a fixed ten-minute expiry, as for minutes lists.
            redisTemplate.opsForValue().set(TODO_LIST_PREFIX + cacheKey, value, Duration.ofMinutes(10));
            log.debug("Todo 목록 캐시 저장 - key: {}", cacheKey);
        } catch (Exception e) {
            log.error("Todo 목록 캐시 저장 실패 - key: {}", cacheKey, e);
        }
    }

    /**
     * TodoListResponse 캐시 조회
     *
     * @param cacheKey 캐시 키
     * @return TodoListResponse (없으면 null)
     */
    public TodoListResponse getCachedTodoList(String cacheKey) {
        try {
            // Returns null on a miss or on any read or parse error.
            String value = redisTemplate.opsForValue().get(TODO_LIST_PREFIX + cacheKey);
            if (value == null) {
                return null;
            }
            return objectMapper.readValue(value, TodoListResponse.class);
        } catch (Exception e) {
            log.error("Todo 목록 캐시 조회 실패 - key: {}", cacheKey, e);
            return null;
        }
    }

    /**
     * TodoList 캐시 삭제 (패턴 매칭)
     *
     * @param assigneeId 담당자 ID
     */
    public void evictCacheTodoList(String assigneeId) {
        // Uses the same substring match as evictCacheMinutesList, so list keys must embed
        // assigneeId, and an ID that is a substring of another also clears the other's entries.
        evictCacheByPattern(TODO_LIST_PREFIX + "*" + assigneeId + "*");
        log.debug("Todo 목록 캐시 삭제 - assigneeId: {}", assigneeId);
    }

    /**
     * Todo 상세 캐시 삭제
     *
     * @param todoId Todo ID
     */
    public void evictCacheTodoDetail(String todoId) {
        // Deletes by exact key without a try, so Redis errors reach the caller.
        redisTemplate.delete(TODO_DETAIL_PREFIX + todoId);
        log.debug("Todo 상세 캐시 삭제 - todoId: {}", todoId);
    }

    // ===== Dashboard 추가 캐시 메서드 =====

    /**
     * Dashboard 캐시 삭제
     *
     * @param userId 사용자 ID
     */
    public void evictCacheDashboard(String userId) {
        // Exact-key delete without a try, so a Redis error propagates instead of being logged.
        redisTemplate.delete(DASHBOARD_PREFIX + userId);
        log.debug("대시보드 캐시 삭제 - userId: {}", userId);
    }

    // ===== Template 캐시 메서드 =====

    /**
     * TemplateListResponse 캐시 저장
     *
     * @param cacheKey 캐시 키
     * @param response TemplateListResponse
     */
    public void cacheTemplateList(String cacheKey, TemplateListResponse response) {
        try {
            String value = objectMapper.writeValueAsString(response);
            // Template entries live one hour, longer than the other list kinds.
            redisTemplate.opsForValue().set(TEMPLATE_LIST_PREFIX + cacheKey, value, Duration.ofHours(1));
            log.debug("템플릿 목록 캐시 저장 - key: {}", cacheKey);
        } catch (Exception e) {
            log.error("템플릿 목록 캐시 저장 실패 - key: {}", cacheKey, e);
        }
    }

    /**
     * TemplateListResponse 캐시 조회
     *
     * @param cacheKey 캐시 키
     * @return TemplateListResponse (없으면 null)
     */
    public TemplateListResponse getCachedTemplateList(String cacheKey) {
        try {
            String value = redisTemplate.opsForValue().get(TEMPLATE_LIST_PREFIX + cacheKey);
            if (value == null) {
                return null;
            }
            return objectMapper.readValue(value, TemplateListResponse.class);
        } catch (Exception e) {
            log.error("템플릿 목록 캐시 조회 실패 - key: {}", cacheKey, e);
            return null;
        }
    }

    /**
     * TemplateDetailResponse 캐시 저장
     *
     * @param templateId 템플릿 ID
     * @param response TemplateDetailResponse
     */
    public void cacheTemplateDetail(String templateId, TemplateDetailResponse response) {
        try {
            String value = objectMapper.writeValueAsString(response);
            // Written separately from the template list, so the two entries expire independently.
            redisTemplate.opsForValue().set(TEMPLATE_DETAIL_PREFIX + templateId, value, Duration.ofHours(1));
            log.debug("템플릿 상세 캐시 저장 - templateId: {}", templateId);
        } catch (Exception e) {
            log.error("템플릿 상세 캐시 저장 실패 - templateId: {}", templateId, e);
        }
    }

    /**
     * TemplateDetailResponse 캐시 조회
     *
     * @param templateId 템플릿 ID
     * @return TemplateDetailResponse (없으면 null)
     */
    public TemplateDetailResponse getCachedTemplateDetail(String templateId) {
        try {
            String value = redisTemplate.opsForValue().get(TEMPLATE_DETAIL_PREFIX + templateId);
            if (value == null) {
                return null;
            }
            return objectMapper.readValue(value, TemplateDetailResponse.class);
        } catch (Exception e) {
            log.error("템플릿 상세 캐시 조회 실패 - templateId: {}", templateId, e);
            return null;
        }
    }

    // ===== AI Analysis 캐시 메서드 =====

    /**
     * AI 분석 결과 캐시 저장
     *
     * @param minutesId 회의록 ID
     * @param analysis AI 분석 결과
     */
    public void cacheAiAnalysis(String minutesId, AiAnalysisDTO analysis) {
        try {
            String value = objectMapper.writeValueAsString(analysis);
            // Uses a one-hour expiry; the key uses the minutes ID, so a new analysis for the same
            // minutes replaces the old one.
            redisTemplate.opsForValue().set(AI_ANALYSIS_PREFIX + minutesId, value, Duration.ofHours(1));
            log.debug("AI 분석 결과 캐시 저장 - minutesId: {}", minutesId);
        } catch (Exception e) {
            log.error("AI 분석 결과 캐시 저장 실패 - minutesId: {}", minutesId, e);
        }
    }

    /**
     * AI 분석 결과 캐시 조회
     *
     * @param minutesId 회의록 ID
     * @return AI 분석 결과 (없으면 empty)
     */
    public Optional<AiAnalysisDTO> getAiAnalysis(String minutesId) {
        try {
            // Returns an Optional rather than null, unlike the other getters: empty on a miss and
            // also on any read or parse error.
            String value = redisTemplate.opsForValue().get(AI_ANALYSIS_PREFIX + minutesId);
            if (value != null) {
                AiAnalysisDTO analysis = objectMapper.readValue(value, AiAnalysisDTO.class);
                log.debug("AI 분석 결과 캐시 조회 성공 - minutesId: {}", minutesId);
                return Optional.of(analysis);
            }
        } catch (Exception e) {
            log.error("AI 분석 결과 캐시 조회 실패 - minutesId: {}", minutesId, e);
        }
        // Reached both when the key is absent and after a caught exception.
        return Optional.empty();
    }

    /**
     * AI 분석 결과 캐시 삭제
     *
     * @param minutesId 회의록 ID
     */
    public void evictAiAnalysisCache(String minutesId) {
        // Catches and logs Redis errors, like evictCache and unlike the detail and dashboard
        // deletes.
        try {
            redisTemplate.delete(AI_ANALYSIS_PREFIX + minutesId);
            log.debug("AI 분석 캐시 삭제 - minutesId: {}", minutesId);
        } catch (Exception e) {
            log.error("AI 분석 캐시 삭제 실패 - minutesId: {}", minutesId, e);
        }
    }
}
