/*
 * Starts the application with uframe.font-backend=true and checks the token flow end to end. An
 * admin gets a token from /api/auth/login and uses it to create a user. That user's token then
 * reads its own details, while a missing or altered token gets a 401 status with a 401 JSON code.
 * Logout answers JSON and leaves a LOGOUT operation log. A second test drives TokenService
 * directly: a created token maps back to a LoginUser without the password and carries a jti claim,
 * and it is refused once the expiration is forced negative. The helpers call, json and token build
 * on WebTest's mvc and post.
 */
package com.callevex.uframe.web.config.security;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.callevex.uframe.WebTest;
import com.callevex.uframe.web.config.jwt.TokenService;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The front-and-back-end-separated mode: token login, Bearer calls, JSON 401 and JSON logout.
 */
@TestPropertySource(properties = "uframe.font-backend=true")
class JwtModeTest extends WebTest {

    /**
     * Used directly by the round-trip test, which changes its expiration field by reflection for a
     * while and then puts it back.
     */
    @Autowired
    TokenService tokenService;

    /** A call with an Authorization header, which WebTest's session-based get/post do not send. */
    private MockHttpServletResponse call(MockHttpServletRequestBuilder request, String token, String... params) throws Exception {
        // Params are read as name/value pairs, and the bound i + 1 drops an odd trailing name:
        // ("a", "1", "b") sets only a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        // A null token sends no Authorization header, which is how the unauthenticated case is
        // made.
        if (token != null) {
            request.header("Authorization", token);
        }
        return mvc.perform(request).andReturn().getResponse();
    }

    private JSONObject json(MockHttpServletRequestBuilder request, String token, String... params) throws Exception {
        // The body is decoded as UTF-8 explicitly because the messages contain non-ASCII text.
        return JSON.parseObject(call(request, token, params).getContentAsString(StandardCharsets.UTF_8));
    }

    private String token(String username, String password) throws Exception {
        // Uses a fresh session so no session login carries over. The token answered in data is
        // sent unchanged as the Authorization header, so it already holds its prefix.
        return post(new MockHttpSession(), "/api/auth/login", "username", username, "password", password).getString("data");
    }

    @Test
    void tokenLoginBearerCallsUnauthorizedAndLogout() throws Exception {
        String admin = token(ADMIN, ADMIN_PASSWORD);
        String u = "sj" + uid();
        // saveUser without a password answers the generated initial password in data, and the next
        // line logs in with it.
        String pwd = json(MockMvcRequestBuilders.post("/api/base/user/saveUser"), admin, "userName", u, "orgId", "1").getString("data");
        String t = token(u, pwd);
        JSONObject detail = json(MockMvcRequestBuilders.get("/api/base/user/currentUserDetail"), t).getJSONObject("data");
        // Both fields are joined so that one assertion reports both on failure.
        assertEquals(u + "|USER", detail.getString("userName") + "|" + detail.getString("userType"));

        // Two bad cases: no header at all, and the valid token with its last eight characters,
        // which lie in the signature part, replaced.
        for (String bad : new String[]{null, t.substring(0, t.length() - 8) + "AAAAAAAA"}) {
            MockHttpServletResponse r = call(MockMvcRequestBuilders.get("/api/base/user/currentUserDetail"), bad);
            // Both the HTTP status and the body's code must be 401, so the refusal is a JSON
            // answer rather than a redirect.
            assertEquals(401, r.getStatus());
            assertEquals(401, JSON.parseObject(r.getContentAsString(StandardCharsets.UTF_8)).getIntValue("code"));
        }

        // In this mode logout is a POST with the token header and answers a JSON msg.
        assertEquals("退出成功", json(MockMvcRequestBuilders.post("/logout"), t).getString("msg"));
        JSONObject row = null;
        // The operation log is written asynchronously, so the page is polled every 100 ms for up
        // to 50 tries, about 5 seconds. If no row ever shows up, row stays null and the final
        // assertion throws a NullPointerException.
        for (int i = 0; i < 50 && row == null; i++) {
            Thread.sleep(100);
            JSONObject page = json(MockMvcRequestBuilders.get("/api/base/optlog/pageOptLog"), admin, "search", u, "type", "LOGOUT");
            // Takes the first record of the page filtered by user and type, or null if the page is
            // empty.
            row = page.getJSONObject("data").getJSONArray("records").stream().findFirst().map(o -> (JSONObject) o).orElse(null);
        }
        assertEquals(u, row.getString("userName"));
    }

    @Test
    void tokenRoundTripRefusesExpiredTokens() throws Exception {
        String u = "sj" + uid();
        LoginUser user = new LoginUser();
        user.setUsername(u);
        user.setUserId(7L);
        user.setPassword("secret");
        // createToken's result starts with the prefix, which is cut off so the bare JWT is passed
        // to getLoginUser and decoded below.
        String token = tokenService.createToken(user, false).substring(tokenService.getTokenPrefix().length());
        LoginUser back = tokenService.getLoginUser(token);
        // The password reads back as null, so it is not carried in the token.
        assertEquals(u + "|7|null", back.getUsername() + "|" + back.getUserId() + "|" + back.getPassword());
        // the claims keep the token's unique id
        assertTrue(JSON.parseObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8)).containsKey("jti"));

        // The original value is kept so the finally block can restore it, because the bean is
        // shared with the other tests in the same Spring context.
        Object expiration = ReflectionTestUtils.getField(tokenService, "expiration");
        // A negative expiration makes the next token expired from the moment it is created.
        ReflectionTestUtils.setField(tokenService, "expiration", -5L);
        try {
            String expired = tokenService.createToken(user, false).substring(tokenService.getTokenPrefix().length());
            // An expired token yields null rather than an exception.
            assertNull(tokenService.getLoginUser(expired));
            assertTrue(tokenService.isExpiration(expired));
        } finally {
            ReflectionTestUtils.setField(tokenService, "expiration", expiration);
        }
    }
}
