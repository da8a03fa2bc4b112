/*
 * Logs a second session in as the admin with a Chrome-on-Windows User-Agent, then checks the
 * online-user page from the admin session. It looks for that session's row with its user, address,
 * browser and OS, checks the search filter, and checks that kicking the session ends it.
 */
package com.callevex.uframe.web.base.log;

import com.alibaba.fastjson.JSONObject;
import com.callevex.uframe.WebTest;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;

/** Online users from the session registry, and kicking one session out. */
class OnlineUserTest extends WebTest {

    private static final String CHROME = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) Chrome/120.0 Safari/537.36";

    @Test
    void onlineUsersListedAndKickedSessionLoggedOut() throws Exception {
        MockHttpSession admin = admin();
        MockHttpSession browser = new MockHttpSession();
        // csrf() supplies the token the login POST needs, and the browser session object keeps the
        // resulting login.
        mvc.perform(MockMvcRequestBuilders.post("/login").with(csrf()).session(browser).header("User-Agent", CHROME)
                .param("username", ADMIN).param("password", ADMIN_PASSWORD));

        // The search term matches only part of the user name, and 500 rows keep the row from
        // falling onto a later page. The browser and OS fields come from the User-Agent sent at
        // login.
        JSONObject row = session(get(admin, "/api/base/onlineuser/pageOnlineUser", "search", "DMI", "rows", "500"), browser.getId());
        assertThat(row.getString("userName")).isEqualTo(ADMIN);
        assertThat(row.getString("ipAddr")).isEqualTo("127.0.0.1");
        assertThat(row.getString("browser")).startsWith("Chrome");
        assertThat(row.getString("os")).startsWith("Windows");
        // A search that matches no user leaves the session out of the page.
        assertThat(session(get(admin, "/api/base/onlineuser/pageOnlineUser", "search", "zz" + uid()), browser.getId())).isNull();

        get(admin, "/api/base/onlineuser/kickSession", "sessionId", browser.getId());
        // After the kick the browser session is no longer authenticated, so its next request is
        // redirected to the login page.
        MockHttpServletResponse after = mvc.perform(MockMvcRequestBuilders.get("/api/base/onlineuser/pageOnlineUser")
                .session(browser)).andReturn().getResponse();
        assertThat(after.getRedirectedUrl()).endsWith("/login");
        assertThat(session(get(admin, "/api/base/onlineuser/pageOnlineUser", "rows", "500"), browser.getId())).isNull();
    }

    /**
     * Finds the row for one session id on the page, or null when it is absent.
     */
    private static JSONObject session(JSONObject page, String sessionId) {
        return page.getJSONObject("data").getJSONArray("records").stream().map(o -> (JSONObject) o)
                .filter(r -> sessionId.equals(r.getString("sessionId"))).findFirst().orElse(null);
    }
}
