package com.evdalio.hgzero.meeting.infra.cache;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evdalio.hgzero.meeting.infra.dto.response.MinutesDetailResponse;
import com.evdalio.hgzero.meeting.infra.dto.response.MinutesListResponse;
import com.evdalio.hgzero.meeting.infra.dto.response.TemplateDetailResponse;
import com.evdalio.hgzero.meeting.infra.dto.response.TemplateListResponse;
import com.evdalio.hgzero.meeting.infra.dto.response.TodoListResponse;

import java.time.Duration;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * Redis 캐시 서비스
 * 
 * <p>회의, 회의록, 대시보드 등의 캐싱을 담당</p>
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class CacheService {

    /**
     * Values are stored as JSON text produced by objectMapper. Every reader must decode with a
     * type compatible with what was written.
     */
    private final RedisTemplate<String, String> redisTemplate;
    private final ObjectMapper objectMapper;

    // 캐시 키 프리픽스
    private static final String MEETING_PREFIX = "meeting:";
    /**
     * This prefix also begins "minutes:list:" and "minutes:detail:", so a pattern such as
     * "minutes:*" also matches list and detail entries. A minutesId beginning with "list:" or
     * "detail:" lands in those namespaces.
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
    private static final String DASHBOARD_PREFIX = "dashboard:";
    private static final String SESSION_PREFIX = "session:";

    /**
     * 회의 정보 캐시
     */
    public void cacheMeeting(String meetingId, Object meeting, long ttlSeconds) {
        // Serialization or Redis failures are only logged, so a failed write looks like success to
        // the caller. The entry expires ttlSeconds after each write.
        try {
            String key = MEETING_PREFIX + meetingId;
            String value = objectMapper.writeValueAsString(meeting);
            
            redisTemplate.opsForValue().set(key, value, Duration.ofSeconds(ttlSeconds));
            log.debug("회의 정보 캐시 저장 - meetingId: {}", meetingId);
            
        } catch (Exception e) {
            log.error("회의 정보 캐시 저장 실패 - meetingId: {}", meetingId, e);
        }
    }

    /**
     * 회의 정보 캐시 조회
     */
    public <T> T getCachedMeeting(String meetingId, Class<T> clazz) {
        // Returns null both on a cache miss and when Redis or JSON decoding fails, so callers must
        // treat null as a miss and load from the source. A Class token carries no type arguments,
        // so a generic type like List<Foo> comes back with Jackson's default map elements.
        try {
            String key = MEETING_PREFIX + meetingId;
            String value = redisTemplate.opsForValue().get(key);
            
            if (value == null) {
                return null;
            }
            
            log.debug("회의 정보 캐시 조회 성공 - meetingId: {}", meetingId);
            return objectMapper.readValue(value, clazz);
            
        } catch (Exception e) {
            log.error("회의 정보 캐시 조회 실패 - meetingId: {}", meetingId, e);
            return null;
        }
    }

    /**
     * 회의록 정보 캐시
     */
    public void cacheMinutes(String minutesId, Object minutes, long ttlSeconds) {
        // Same write rules as cacheMeeting. Keys share the "minutes:" namespace described at
        // MINUTES_PREFIX.
        try {
            String key = MINUTES_PREFIX + minutesId;
            String value = objectMapper.writeValueAsString(minutes);
            
            redisTemplate.opsForValue().set(key, value, Duration.ofSeconds(ttlSeconds));
            log.debug("회의록 정보 캐시 저장 - minutesId: {}", minutesId);
            
        } catch (Exception e) {
            log.error("회의록 정보 캐시 저장 실패 - minutesId: {}", minutesId, e);
        }
    }

    /**
     * 회의록 정보 캐시 조회
     */
    public <T> T getCachedMinutes(String minutesId, Class<T> clazz) {
        // Null means a miss or a failed read, as in getCachedMeeting.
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
     * 대시보드 데이터 캐시
     */
    public void cacheDashboard(String userId, Object dashboard, long ttlSeconds) {
        // The key is per user, so each user's dashboard is cached and expired independently.
        try {
            String key = DASHBOARD_PREFIX + userId;
            String value = objectMapper.writeValueAsString(dashboard);
            
            redisTemplate.opsForValue().set(key, value, Duration.ofSeconds(ttlSeconds));
            log.debug("대시보드 데이터 캐시 저장 - userId: {}", userId);
            
        } catch (Exception e) {
            log.error("대시보드 데이터 캐시 저장 실패 - userId: {}", userId, e);
        }
    }

    /**
     * 대시보드 데이터 캐시 조회
     */
    public <T> T getCachedDashboard(String userId, Class<T> clazz) {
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
     * 임시 세션 정보 캐시
     */
    public void cacheSession(String sessionId, Object session, long ttlSeconds) {
        // The session expires after ttlSeconds, and a later read then returns null like any miss.
        try {
            String key = SESSION_PREFIX + sessionId;
            String value = objectMapper.writeValueAsString(session);
            
            redisTemplate.opsForValue().set(key, value, Duration.ofSeconds(ttlSeconds));
            log.debug("세션 정보 캐시 저장 - sessionId: {}", sessionId);
            
        } catch (Exception e) {
            log.error("세션 정보 캐시 저장 실패 - sessionId: {}", sessionId, e);
        }
    }

    /**
     * 임시 세션 정보 캐시 조회
     */
    public <T> T getCachedSession(String sessionId, Class<T> clazz) {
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
        try {
            // The prefix constants are private, so callers pass the literal prefix including its
            // trailing colon, e.g. "meeting:" plus "42" gives "meeting:42".
            String key = prefix + id;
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
        try {
            // keys may be null or empty. Both mean there is nothing to delete, and delete is
            // skipped for them.
            Set<String> keys = redisTemplate.keys(pattern);
            if (keys != null && !keys.isEmpty()) {
                redisTemplate.delete(keys);
                log.debug("패턴 캐시 삭제 - pattern: {}, count: {}", pattern, keys.size());
            }
            
        } catch (Exception e) {
            log.error("패턴 캐시 삭제 실패 - pattern: {}", pattern, e);
        }
    }

    // ===== 회의록 목록/상세 캐시 메서드 =====

    /**
     * 회의록 목록 캐시 저장
     * 
     * @param cacheKey 캐시 키
     * @param data 캐시할 데이터
     */
    public void cacheMinutesList(String cacheKey, MinutesListResponse data) {
        try {
            String value = objectMapper.writeValueAsString(data);
            // Fixed 10-minute expiry regardless of caller, so after a change without eviction a
            // list can be stale for up to 10 minutes.
            redisTemplate.opsForValue().set(
                MINUTES_LIST_PREFIX + cacheKey,
                value,
                Duration.ofMinutes(10) // 10분 캐시
            );
            log.debug("회의록 목록 캐시 저장 - key: {}", cacheKey);
        } catch (Exception e) {
            log.error("회의록 목록 캐시 저장 실패 - key: {}", cacheKey, e);
        }
    }

    /**
     * 회의록 목록 캐시 조회
     * 
     * @param cacheKey 캐시 키
     * @return 캐시된 데이터 또는 null
     */
    public MinutesListResponse getCachedMinutesList(String cacheKey) {
        try {
            // Null means a miss or a failed read. A stored value whose JSON no longer fits
            // MinutesListResponse also reads as a miss until it expires.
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
     * 회의록 상세 캐시 저장
     * 
     * @param minutesId 회의록 ID
     * @param data 캐시할 데이터
     */
    public void cacheMinutesDetail(String minutesId, MinutesDetailResponse data) {
        try {
            String value = objectMapper.writeValueAsString(data);
            // Detail entries live 5 minutes, shorter than the 10-minute list entries. A detail can
            // therefore refresh while a list still shows older data.
            redisTemplate.opsForValue().set(
                MINUTES_DETAIL_PREFIX + minutesId,
                value,
                Duration.ofMinutes(5) // 5분 캐시
            );
            log.debug("회의록 상세 캐시 저장 - minutesId: {}", minutesId);
        } catch (Exception e) {
            log.error("회의록 상세 캐시 저장 실패 - minutesId: {}", minutesId, e);
        }
    }

    /**
     * 회의록 상세 캐시 조회
     * 
     * @param minutesId 회의록 ID
     * @return 캐시된 데이터 또는 null
     */
    public MinutesDetailResponse getCachedMinutesDetail(String minutesId) {
        try {
            // Null covers both a miss and a decode or Redis failure.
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
     * 회의록 상세 캐시 삭제
     * 
     * @param minutesId 회의록 ID
     */
    public void evictCacheMinutesDetail(String minutesId) {
        // Unlike the evict methods with try/catch, a Redis failure here propagates to the caller.
        redisTemplate.delete(MINUTES_DETAIL_PREFIX + minutesId);
        log.debug("회의록 상세 캐시 삭제 - minutesId: {}", minutesId);
    }

    /**
     * 사용자의 회의록 목록 캐시 삭제
     * 
     * @param userId 사용자 ID
     */
    public void evictCacheMinutesList(String userId) {
        // Redis glob pattern matching by substring. A list entry is only evicted if its cacheKey
        // contains the userId somewhere, e.g. userId "u1" with cacheKey "u1:page0" gives
        // "minutes:list:u1:page0". Any other user whose key contains "u1" is cleared too.
        evictCacheByPattern(MINUTES_LIST_PREFIX + "*" + userId + "*");
        log.debug("회의록 목록 캐시 삭제 - userId: {}", userId);
    }

    // ===== Todo 목록/상세 캐시 메서드 =====

    /**
     * Todo 목록 캐시 저장
     * 
     * @param cacheKey 캐시 키
     * @param data 캐시할 데이터
     */
    public void cacheTodoList(String cacheKey, TodoListResponse data) {
        // Same 10-minute rule as the minutes list. The cacheKey should contain the assigneeId so
        // evictCacheTodoList can find it.
        try {
            String value = objectMapper.writeValueAsString(data);
            redisTemplate.opsForValue().set(
                TODO_LIST_PREFIX + cacheKey,
                value,
                Duration.ofMinutes(10) // 10분 캐시
            );
            log.debug("Todo 목록 캐시 저장 - key: {}", cacheKey);
        } catch (Exception e) {
            log.error("Todo 목록 캐시 저장 실패 - key: {}", cacheKey, e);
        }
    }

    /**
     * Todo 목록 캐시 조회
     * 
     * @param cacheKey 캐시 키
     * @return 캐시된 데이터 또는 null
     */
    public TodoListResponse getCachedTodoList(String cacheKey) {
        try {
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
     * Todo 목록 캐시 삭제
     * 
     * @param assigneeId 담당자 ID
     */
    public void evictCacheTodoList(String assigneeId) {
        // Same substring rule as the minutes list. The cacheKey given to cacheTodoList must
        // contain the assigneeId, or the entry stays until its 10-minute expiry.
        evictCacheByPattern(TODO_LIST_PREFIX + "*" + assigneeId + "*");
        log.debug("Todo 목록 캐시 삭제 - assigneeId: {}", assigneeId);
    }

    /**
     * Todo 상세 캐시 삭제
     * 
     * @param todoId Todo ID
     */
    public void evictCacheTodoDetail(String todoId) {
        // Redis failures propagate here, as in evictCacheMinutesDetail.
        redisTemplate.delete(TODO_DETAIL_PREFIX + todoId);
        log.debug("Todo 상세 캐시 삭제 - todoId: {}", todoId);
    }

    /**
     * 대시보드 캐시 삭제
     */
    public void evictCacheDashboard(String userId) {
        // Redis failures propagate here, as in evictCacheMinutesDetail.
        redisTemplate.delete(DASHBOARD_PREFIX + userId);
        log.debug("대시보드 캐시 삭제 - userId: {}", userId);
    }

    // ===== 템플릿 관련 캐시 메서드 =====

    /**
     * 템플릿 목록 캐시 저장
     * 
     * @param cacheKey 캐시 키
     * @param data 캐시할 데이터
     */
    public void cacheTemplateList(String cacheKey, TemplateListResponse data) {
        try {
            String value = objectMapper.writeValueAsString(data);
            // Template entries live one hour, the longest fixed expiry in this class.
            redisTemplate.opsForValue().set(
                TEMPLATE_LIST_PREFIX + cacheKey,
                value,
                Duration.ofHours(1) // 1시간 캐시
            );
            log.debug("템플릿 목록 캐시 저장 - key: {}", cacheKey);
        } catch (Exception e) {
            log.error("템플릿 목록 캐시 저장 실패 - key: {}", cacheKey, e);
        }
    }

    /**
     * 템플릿 목록 캐시 조회
     * 
     * @param cacheKey 캐시 키
     * @return 캐시된 데이터 또는 null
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
     * 템플릿 상세 캐시 저장
     * 
     * @param templateId 템플릿 ID
     * @param data 캐시할 데이터
     */
    public void cacheTemplateDetail(String templateId, TemplateDetailResponse data) {
        try {
            String value = objectMapper.writeValueAsString(data);
            // One-hour expiry. No method here evicts template detail entries except evictCache
            // with "template:detail:".
            redisTemplate.opsForValue().set(
                TEMPLATE_DETAIL_PREFIX + templateId,
                value,
                Duration.ofHours(1) // 1시간 캐시
            );
            log.debug("템플릿 상세 캐시 저장 - templateId: {}", templateId);
        } catch (Exception e) {
            log.error("템플릿 상세 캐시 저장 실패 - templateId: {}", templateId, e);
        }
    }

    /**
     * 템플릿 상세 캐시 조회
     * 
     * @param templateId 템플릿 ID
     * @return 캐시된 데이터 또는 null
     */
    public TemplateDetailResponse getCachedTemplateDetail(String templateId) {
        try {
            // Null covers both a miss and a decode or Redis failure.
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
}
