/*
 * Tests the user APIs as the super admin. It covers paging users across an org and its sub orgs,
 * and creating users whose password follows PASSWORD_TYPE. It also covers status changes with
 * unlock and reactivation, deletion, and devops users. Each login runs in a new session, so it
 * does not carry the admin's login. Tests that switch PASSWORD_TYPE to RANDOM read the old value
 * first and restore it in finally.
 */
package com.callevex.uframe.web.base;

import com.alibaba.fastjson.JSONObject;
import com.callevex.uframe.web.base.service.BaseUserService;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UserApiTest extends OrgTestSupport {

    @Autowired
    BaseUserService userService;

    @Test
    void pageUserTakesOrgsBelowWithOrgAndDeptNames() throws Exception {
        MockHttpSession admin = admin();
        String a = uid(), b = uid();
        // b sits under a, while x is a separate top org whose user should stay out of a's pages.
        String aId = org(admin, a, ""), bId = org(admin, b, a), xId = org(admin, uid(), "");
        String deptId = post(admin, "/api/base/dept/save", "orgId", aId, "code", uid(), "name", "RD")
                .getJSONObject("data").getString("id");
        String ua = "a" + uid(), ub = "b" + uid(), ux = "x" + uid();
        user(admin, aId, deptId, ua);
        user(admin, bId, "", ub);
        user(admin, xId, "", ux);

        JSONObject page = pageUser(admin, aId, "");
        // The page over a covers a and b but not x, and lists ub before ua, the reverse of
        // creation order.
        assertEquals(Arrays.asList(ub, ua), col(page, "userName"));
        assertEquals(Arrays.asList("n" + b, "n" + a), col(page, "orgName"));
        // ub has no dept, so its deptName is null.
        assertEquals(Arrays.asList(null, "RD"), col(page, "deptName"));
        assertEquals(Arrays.asList(ub), col(pageUser(admin, bId, ""), "userName"));
        // A search by ua's name leaves only ua.
        assertEquals(Arrays.asList(ua), col(pageUser(admin, aId, ua), "userName"));
    }

    @Test
    void newUserGetsPasswordByTypeAndLogsIn() throws Exception {
        MockHttpSession admin = admin();
        String code = uid(), orgId = org(admin, code, "");
        String name = "u" + uid();
        String password = user(admin, orgId, "", name);
        // Under the PASSWORD_TYPE in force here, the returned password equals the DEFAULT_PASSWORD
        // param.
        assertEquals(param(admin, "DEFAULT_PASSWORD"), password);
        MockHttpSession session = new MockHttpSession();
        assertTrue(login(session, name, password).getBoolean("success"));
        assertEquals("n" + code, get(session, "/api/base/user/currentUserDetail").getJSONObject("data").getString("orgName"));
        // A second save with the same userName and no userId is refused.
        assertEquals("用户登录账号重复", msg(post(admin, "/api/base/user/saveUser", "orgId", orgId, "userName", name)));

        String type = param(admin, "PASSWORD_TYPE");
        setParam(admin, "PASSWORD_TYPE", "RANDOM");
        try {
            String random = "r" + uid();
            String pwd = user(admin, orgId, "", random);
            // RANDOM yields an 8-character password that differs from the default.
            assertEquals(8, pwd.length());
            assertNotEquals(param(admin, "DEFAULT_PASSWORD"), pwd);
            assertTrue(login(new MockHttpSession(), random, pwd).getBoolean("success"));

            String reset = post(admin, "/api/base/user/resetPassword", "userId", userId(admin, orgId, random)).getString("data");
            assertNotEquals(pwd, reset);
            // After the reset, only the new password logs in.
            assertFalse(login(new MockHttpSession(), random, pwd).getBoolean("success"));
            assertTrue(login(new MockHttpSession(), random, reset).getBoolean("success"));
        } finally {
            setParam(admin, "PASSWORD_TYPE", type);
        }
    }

    @Test
    void statusChangesUnlockAndDelete() throws Exception {
        MockHttpSession admin = admin();
        String orgId = org(admin, uid(), "");
        String name = "s" + uid();
        String pwd = user(admin, orgId, "", name);
        String id = userId(admin, orgId, name);

        post(admin, "/api/base/user/disable", "userId", id);
        assertEquals(Arrays.asList("DISABLE"), col(pageUser(admin, orgId, name), "userStatus"));
        post(admin, "/api/base/user/enable", "userId", id);
        assertEquals(Arrays.asList("NORMAL"), col(pageUser(admin, orgId, name), "userStatus"));

        // a LOCK user with a failure count (how failures lock a login: LoginSecurityTest)
        int tries = Integer.parseInt(param(admin, "LOGIN_TRY_COUNT"));
        // Records one failure before the user is set to LOCK.
        userService.addBadPasswordCount(name);
        post(admin, "/api/base/user/saveUser", "userId", id, "orgId", orgId, "userName", name, "userStatus", "LOCK");
        assertEquals(Arrays.asList("LOCK"), col(pageUser(admin, orgId, name), "userStatus"));
        post(admin, "/api/base/user/unlock", "userId", id);
        assertEquals(Arrays.asList("NORMAL"), col(pageUser(admin, orgId, name), "userStatus"));
        // the failure count is cleared: the next failure counts from one again
        assertEquals(tries - 1, userService.addBadPasswordCount(name));
        // Clears the count again, so later logins by this user start from zero.
        userService.cleanBadPasswordCount(name);

        post(admin, "/api/base/user/saveUser", "userId", id, "orgId", orgId, "userName", name, "userStatus", "DORMANT");
        assertEquals(Arrays.asList("DORMANT"), col(pageUser(admin, orgId, name), "userStatus"));
        // The user has not logged in during this test, so lastLoginTime is still null.
        assertNull(col(pageUser(admin, orgId, name), "lastLoginTime").get(0));
        post(admin, "/api/base/user/active", "userId", id);
        assertEquals(Arrays.asList("NORMAL"), col(pageUser(admin, orgId, name), "userStatus"));
        // leaving DORMANT stamps the last login time, so the user is not found dormant again
        assertNotNull(col(pageUser(admin, orgId, name), "lastLoginTime").get(0));

        get(admin, "/api/base/user/delete", "userId", id);
        // A deleted user drops out of the page, and the user's password no longer logs in.
        assertTrue(col(pageUser(admin, orgId, name), "userName").isEmpty());
        assertFalse(login(new MockHttpSession(), name, pwd).getBoolean("success"));
    }

    @Test
    void devopsUserSavedResetLogsInAndDeleted() throws Exception {
        MockHttpSession admin = admin();
        String name = "ops" + uid();
        String type = param(admin, "PASSWORD_TYPE");
        setParam(admin, "PASSWORD_TYPE", "RANDOM");
        try {
            // A devops user is saved without an org, and the save answers the random password.
            String pwd = post(admin, "/api/base/devopser/saveUser", "userName", name).getString("data");
            MockHttpSession ops = new MockHttpSession();
            assertTrue(login(ops, name, pwd).getBoolean("success"));
            assertEquals("DEVOPS", get(ops, "/api/base/user/currentUserDetail").getJSONObject("data").getString("userType"));

            JSONObject page = get(admin, "/api/base/devopser/page", "search", name).getJSONObject("data");
            assertEquals(Arrays.asList(name), col(page, "userName"));
            String id = page.getJSONArray("records").getJSONObject(0).getString("userId");
            // resetPassword answers the new password, and after that only the new password logs
            // in.
            String reset = post(admin, "/api/base/devopser/resetPassword", "userId", id).getString("data");
            assertFalse(login(new MockHttpSession(), name, pwd).getBoolean("success"));
            assertTrue(login(new MockHttpSession(), name, reset).getBoolean("success"));

            get(admin, "/api/base/devopser/delete", "userId", id);
            // After the delete, the search finds nothing and the reset password fails as well.
            assertTrue(col(get(admin, "/api/base/devopser/page", "search", name).getJSONObject("data"), "userName").isEmpty());
            assertFalse(login(new MockHttpSession(), name, reset).getBoolean("success"));
        } finally {
            setParam(admin, "PASSWORD_TYPE", type);
        }
    }
}
