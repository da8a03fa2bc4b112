package com.callevex.uframe;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;

/**
 * The application as it is joined, on the uframe_test database, driven through MockMvc with real logins.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class WebTest {

    public static final String ADMIN = "admin";
    public static final String ADMIN_PASSWORD = "admin123";

    @Autowired
    protected MockMvc mvc;

    /** A short unique suffix, so a run leaves nothing that the next run trips on. */
    protected static String uid() {
        return IdUtil.fastSimpleUUID().substring(0, 8);
    }

    /** Form login through Spring Security; answers the login JSON and keeps the session. */
    protected JSONObject login(MockHttpSession session, String username, String password) throws Exception {
        return body(mvc.perform(MockMvcRequestBuilders.post("/login").with(csrf()).session(session)
                .param("username", username).param("password", password)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    protected MockHttpSession admin() throws Exception {
        MockHttpSession session = new MockHttpSession();
        login(session, ADMIN, ADMIN_PASSWORD);
        return session;
    }

    /** GET with name/value pairs, answering the JSON body. */
    protected JSONObject get(MockHttpSession session, String url, String... params) throws Exception {
        return call(MockMvcRequestBuilders.get(url), session, params);
    }

    /** POST (form encoded, with the CSRF token) with name/value pairs, answering the JSON body. */
    protected JSONObject post(MockHttpSession session, String url, String... params) throws Exception {
        return call(MockMvcRequestBuilders.post(url).with(csrf()), session, params);
    }

    private JSONObject call(MockHttpServletRequestBuilder request, MockHttpSession session, String... params) throws Exception {
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return body(mvc.perform(request.session(session)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    private static JSONObject body(String content) {
        return JSON.parseObject(content);
    }
}
