/*
 * Exercises login, refresh, validation and logout end to end through MockMvc against a live Spring
 * context, checking the HTTP status, the JSON envelope, the database row and the Redis
 * refresh-token key. Before each test, the rows and refresh keys that the tests create are cleared
 * so that failure counters and tokens do not carry over between tests.
 */
package com.evdalio.hgzero.user;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.evdalio.hgzero.user.repository.jpa.UserRepository;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The four auth jobs through the real controller, service, PostgreSQL, Redis and an in-memory
 * directory loaded from stubs/ldap/users.ldif (the LDAP check in force: no dev/test profile).
 */
@SpringBootTest(properties = {
        "spring.ldap.embedded.base-dn=dc=hgzero,dc=com",
        "spring.ldap.embedded.ldif=file:../stubs/ldap/users.ldif",
        "spring.ldap.embedded.port=33389",
        "spring.ldap.embedded.validation.enabled=false",
        "spring.ldap.urls=ldap://127.0.0.1:33389"})
@AutoConfigureMockMvc
class UserAuthenticationTest {

    // MockMvc sends requests straight to the controllers, and the repository and Redis template
    // let the tests inspect stored state directly.
    @Autowired MockMvc mvc;
    @Autowired ObjectMapper objectMapper;
    @Autowired UserRepository userRepository;
    @Autowired StringRedisTemplate redis;

    @BeforeEach
    void clean() {
        userRepository.deleteAll();
        // These are the keys that login writes for the two directory users, as the check on
        // "refresh_token:kim" below shows.
        redis.delete(java.util.List.of("refresh_token:kim", "refresh_token:lee"));
    }

    // Builds the JSON body by string concatenation, so the ids and passwords used here must not
    // contain quotes.
    private ResultActions login(String userId, String password) throws Exception {
        return mvc.perform(post("/api/v1/auth/login").contentType(MediaType.APPLICATION_JSON)
                .content("{\"userId\":\"" + userId + "\",\"password\":\"" + password + "\"}"));
    }

    // Returns the "data" member of the response envelope, where the tokens and user details sit.
    private JsonNode data(ResultActions result) throws Exception {
        return objectMapper.readTree(result.andReturn().getResponse().getContentAsString()).get("data");
    }

    private ResultActions refresh(String refreshToken) throws Exception {
        return mvc.perform(post("/api/v1/auth/refresh").contentType(MediaType.APPLICATION_JSON)
                .content("{\"refreshToken\":\"" + refreshToken + "\"}"));
    }

    @Test
    void loginChecksThePasswordAgainstTheDirectoryAndStoresTheUser() throws Exception {
        JsonNode data = data(login("kim", "kim-password").andExpect(status().isOk()));
        assertThat(data.get("accessToken").asText()).isNotBlank();
        assertThat(data.get("user").get("email").asText()).isEqualTo("kim@hgzero.com");
        // The refresh token returned to the client must equal the value stored in Redis under the
        // user's key.
        assertThat(redis.opsForValue().get("refresh_token:kim")).isEqualTo(data.get("refreshToken").asText());

        // A wrong password gives 401 with errorCode A001, while a blank one gives 400 before the
        // directory is asked.
        login("kim", "wrong").andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.errorCode").value("A001"));
        login("kim", "").andExpect(status().isBadRequest()).andExpect(jsonPath("$.success").value(false));
        // Expects a count of one: only the wrong-password attempt counted, and the blank-password
        // request rejected with 400 added nothing.
        assertThat(userRepository.findById("kim").orElseThrow().getFailedLoginAttempts()).isEqualTo(1);
    }

    @Test
    void fiveFailuresLockTheAccountEvenForTheRightPassword() throws Exception {
        // A first successful login stores lee's row, so the failures that follow are counted
        // against it.
        login("lee", "lee-password").andExpect(status().isOk());
        for (int i = 0; i < 5; i++) {
            // Five failures reach the lock threshold in UserEntity.recordLoginFailure.
            login("lee", "wrong").andExpect(status().isUnauthorized());
        }
        // Once locked, even the correct password gives 401, now with errorCode A006 rather than
        // A001.
        login("lee", "lee-password").andExpect(status().isUnauthorized()).andExpect(jsonPath("$.errorCode").value("A006"));
    }

    @Test
    void refreshGivesANewAccessTokenOnlyForTheStoredRefreshToken() throws Exception {
        JsonNode tokens = data(login("kim", "kim-password"));
        refresh(tokens.get("refreshToken").asText()).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.accessToken").isNotEmpty());
        // A string that does not match the stored refresh token is refused with 401.
        refresh(tokens.get("accessToken").asText() + "x").andExpect(status().isUnauthorized());
    }

    @Test
    void validateTellsAValidTokenFromABrokenOne() throws Exception {
        String accessToken = data(login("kim", "kim-password")).get("accessToken").asText();
        mvc.perform(get("/api/v1/auth/validate").header("Authorization", "Bearer " + accessToken))
                .andExpect(jsonPath("$.data.valid").value(true)).andExpect(jsonPath("$.data.userId").value("kim"));
        // Three dot-separated parts that are not correctly signed give valid false rather than an
        // error status.
        mvc.perform(get("/api/v1/auth/validate").header("Authorization", "Bearer abc.def.ghi"))
                .andExpect(jsonPath("$.data.valid").value(false));
    }

    @Test
    void logoutWithTheBearerTokenRemovesTheRefreshToken() throws Exception {
        JsonNode tokens = data(login("kim", "kim-password"));
        // Logout without a bearer token is refused with 401.
        mvc.perform(post("/api/v1/auth/logout")).andExpect(status().isUnauthorized());
        mvc.perform(post("/api/v1/auth/logout").header("Authorization", "Bearer " + tokens.get("accessToken").asText()))
                .andExpect(status().isOk());
        // Once logout has removed the stored token, the refresh token from before no longer works.
        refresh(tokens.get("refreshToken").asText()).andExpect(status().isUnauthorized());
    }
}
