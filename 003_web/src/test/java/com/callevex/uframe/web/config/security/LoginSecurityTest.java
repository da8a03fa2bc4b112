/*
 * Exercises form-mode login through WebTest's session helpers. It covers logins for each user type
 * and their home pages, the wrong-password countdown and lock set by LOGIN_TRY_COUNT, refusals by
 * user status, the CSRF and frame headers, login and logout logs with last login time, API tokens
 * and the rememberMe lifetime, the AES page scheme against DecryptionFilter, password changes and
 * current-user edits. Most tests create their own uid()-named users, and users in a random org, so
 * the rows they assert on are their own. A test that changes a system parameter restores it in
 * finally.
 */
package com.callevex.uframe.web.config.security;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.callevex.uframe.WebTest;
import com.callevex.uframe.web.common.exception.BizException;
import com.callevex.uframe.web.config.security.filter.DecryptionFilter;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Form logins, lockout, status refusals, logs, tokens, passwords and the current user (form mode).
 */
class LoginSecurityTest extends WebTest {

    /**
     * The locked-account message, shared by the lockout test and the status test.
     */
    private static final String LOCKED = "账号已锁定,请联系管理员";

    /** Encrypts like the login page: AES/CBC/PKCS5Padding with the filter's key and IV, Base64. */
    static String enc(String plain) throws Exception {
        // Must use the same algorithm, mode and padding as DecryptionFilter, or the filter cannot
        // decrypt the value.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and IV are the filter's strings as UTF-8 bytes. AES needs a key of 16, 24 or 32
        // bytes and an IV of 16 bytes.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DecryptionFilter.AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(DecryptionFilter.AES_IV.getBytes(StandardCharsets.UTF_8)));
        // Uses standard Base64, not the URL-safe form, for the ciphertext.
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    private static long newOrgId() {
        // A random org id in [2^40, 2^50), so a pageUser call filtered by this org finds just the
        // test's own user.
        return ThreadLocalRandom.current().nextLong(1L << 40, 1L << 50);
    }

    /** Creates a base_user in the given org and answers its initial password. */
    private String newUser(MockHttpSession admin, String name, long orgId) throws Exception {
        // saveUser without a password answers the generated initial password, which callers use to
        // log in.
        return post(admin, "/api/base/user/saveUser", "userName", name, "orgId", String.valueOf(orgId)).getString("data");
    }

    private JSONObject user(MockHttpSession admin, long orgId, String name) throws Exception {
        // Takes the first record of the page filtered by org and name. It throws if there is none.
        return get(admin, "/api/base/user/pageUser", "orgId", String.valueOf(orgId), "search", name)
                .getJSONObject("data").getJSONArray("records").getJSONObject(0);
    }

    private String msg(String username, String password) throws Exception {
        // Uses a fresh session for each attempt so every call is an independent login.
        return login(new MockHttpSession(), username, password).getString("msg");
    }

    /** Polls a log page (async writes) for the rows of one user. */
    private JSONArray logs(MockHttpSession admin, String url, String... params) throws Exception {
        JSONArray rows = new JSONArray();
        // Tries up to 50 times, the first at once and then every 100 ms, and stops as soon as
        // records appear. It returns an empty array if none appear within about 4.9 seconds.
        for (int i = 0; i < 50 && rows.isEmpty(); i++) {
            Thread.sleep(i == 0 ? 0 : 100);
            rows = get(admin, url, params).getJSONObject("data").getJSONArray("records");
        }
        return rows;
    }

    @Test
    void formLoginAsEachUserTypeAndHomes() throws Exception {
        MockHttpSession admin = new MockHttpSession();
        assertEquals("登陆成功", login(admin, ADMIN, ADMIN_PASSWORD).getString("msg"));
        String u = "su" + uid(), d = "sd" + uid();
        MockHttpSession us = new MockHttpSession(), ds = new MockHttpSession();
        assertTrue(login(us, u, newUser(admin, u, newOrgId())).getBoolean("success"));
        // Devops users are created through their own endpoint, which also answers the initial
        // password.
        String dp = post(admin, "/api/base/devopser/saveUser", "userName", d).getString("data");
        assertTrue(login(ds, d, dp).getBoolean("success"));
        // Each row holds a session, the expected username, the user type and the home URLs as
        // printed by List.toString: three homes for the superadmin, two for devops, one for a
        // plain user.
        Object[][] cases = {{admin, ADMIN, "SUPERADMIN", "[home, devopsHome, adminHome]"},
                {ds, d, "DEVOPS", "[home, devopsHome]"}, {us, u, "USER", "[home]"}};
        for (Object[] c : cases) {
            JSONObject info = get((MockHttpSession) c[0], "/api/auth/baseInfo").getJSONObject("data");
            assertEquals(c[1], info.getJSONObject("loginUser").getString("username"));
            assertEquals(c[2], info.getJSONObject("loginUser").getString("userType"));
            // The lists are compared as strings, so the order of the homes matters.
            assertEquals(c[3], info.getJSONArray("homes").stream()
                    .map(h -> ((JSONObject) h).getString("url")).toList().toString());
        }
    }

    @Test
    void wrongPasswordsCountDownLockAndAGoodLoginClears() throws Exception {
        MockHttpSession admin = admin();
        // The current limit is saved because the parameter is global; finally puts it back.
        String before = get(admin, "/api/base/module/getParamValues").getJSONObject("data").getString("LOGIN_TRY_COUNT");
        post(admin, "/api/base/module/saveParams", "LOGIN_TRY_COUNT", "3");
        try {
            long org = newOrgId();
            String u = "su" + uid(), pwd = newUser(admin, u, org);
            // With a limit of 3, the first wrong password leaves 2 tries.
            assertEquals("用户密码出错,您还有次2尝试机会", msg(u, "bad"));
            // A good login resets the count, so the next wrong password again reports 2 tries left
            // rather than 1.
            assertEquals("登陆成功", msg(u, pwd));
            assertEquals("用户密码出错,您还有次2尝试机会", msg(u, "bad"));
            assertEquals("用户密码出错,您还有次1尝试机会", msg(u, "bad"));
            // The third failure in a row reaches the limit of 3 and locks the account.
            assertEquals("账号密码错误次数达到限制,账号已锁定", msg(u, "bad"));
            JSONObject row = user(admin, org, u);
            assertEquals("LOCK", row.getString("userStatus"));
            // Once locked, even the right password is refused.
            assertEquals(LOCKED, msg(u, pwd));
        } finally {
            post(admin, "/api/base/module/saveParams", "LOGIN_TRY_COUNT", before);
        }
    }

    @Test
    void lockedDormantAndExpiredUsersAreRefused() throws Exception {
        MockHttpSession admin = admin();
        long org = newOrgId();
        String u = "su" + uid(), pwd = newUser(admin, u, org);
        String id = user(admin, org, u).getString("userId");
        // Each status is paired with its expected login message. NORMAL comes last, so it proves
        // that restoring the status lets the user log in again.
        String[][] cases = {{"LOCK", LOCKED}, {"DORMANT", "账号因长时间未登录已经休眠,请联系管理员"},
                {"EXPIRE", "账号密码已过期,请联系管理员"}, {"NORMAL", "登陆成功"}};
        for (String[] c : cases) {
            // Passing a userId makes saveUser update the existing user's status.
            post(admin, "/api/base/user/saveUser", "userId", id, "userStatus", c[0]);
            // The status is passed as the assertion message, so a failure names the case.
            assertEquals(c[1], msg(u, pwd), c[0]);
        }
    }

    /** The token round trip of the pages (XSRF-TOKEN cookie, X-XSRF-TOKEN header) runs in LivePushTest's login. */
    @Test
    void postsWithoutTheCsrfTokenAreRefusedAndPagesFrameOnlyTheirOwnSite() throws Exception {
        // The login page sends X-Frame-Options SAMEORIGIN.
        assertEquals("SAMEORIGIN", mvc.perform(MockMvcRequestBuilders.get("/login")).andReturn().getResponse().getHeader("X-Frame-Options"));
        // Built without the csrf() post-processor; the 403 shows that CSRF protection covers the
        // form login POST.
        assertEquals(403, mvc.perform(MockMvcRequestBuilders.post("/login").param("username", ADMIN).param("password", ADMIN_PASSWORD))
                .andReturn().getResponse().getStatus());
    }

    @Test
    void loginWritesLogsAndLastLoginTimeAndLogoutWritesLog() throws Exception {
        MockHttpSession admin = admin();
        long org = newOrgId();
        String u = "su" + uid(), pwd = newUser(admin, u, org);
        // Stays null until the user's first login.
        assertNull(user(admin, org, u).getString("lastLoginTime"));
        MockHttpSession s = new MockHttpSession();
        login(s, u, pwd);
        assertNotNull(user(admin, org, u).getString("lastLoginTime"));
        JSONArray loginLogs = logs(admin, "/api/base/loginlog/pageLoginLog", "search", u);
        // The user is new and logged in once, so exactly one login log row exists.
        assertEquals(1, loginLogs.size());
        assertEquals(u, loginLogs.getJSONObject(0).getString("userName"));
        assertNotNull(loginLogs.getJSONObject(0).getString("loginTime"));
        // A login also writes a LOGIN operation log whose URL is /login.
        assertEquals("/login", logs(admin, "/api/base/optlog/pageOptLog", "search", u, "type", "LOGIN")
                .getJSONObject(0).getString("optUrl"));
        // In form mode, GET /logout forwards to /login and invalidates the session.
        String forward = mvc.perform(MockMvcRequestBuilders.get("/logout").session(s)).andReturn().getResponse().getForwardedUrl();
        assertEquals("/login", forward);
        assertTrue(s.isInvalid());
        assertEquals("用户退出", logs(admin, "/api/base/optlog/pageOptLog", "search", u, "type", "LOGOUT")
                .getJSONObject(0).getString("title"));
    }

    @Test
    void apiLoginGivesATokenThatRememberMeLengthens() throws Exception {
        MockHttpSession admin = admin();
        String u = "su" + uid(), pwd = newUser(admin, u, newOrgId());
        // Fresh sessions make each call a plain API login with no prior session state.
        String t1 = post(new MockHttpSession(), "/api/auth/login", "username", u, "password", pwd).getString("data");
        String t2 = post(new MockHttpSession(), "/api/auth/login", "username", u, "password", pwd, "rememberMe", "true").getString("data");
        assertTrue(t1.startsWith("Bearer "));
        // exp is in seconds, so the difference divided by 3600 and then 24 gives whole days. The
        // two tokens are made moments apart, so the small gap truncates away: 1209601 s becomes 14
        // days, the extra life rememberMe adds.
        long days = (claims(t2).getLongValue("exp") - claims(t1).getLongValue("exp")) / 3600 / 24;
        assertEquals(14, days);
        // The user claim is itself a JSON string of the login user, with no password in it.
        assertEquals(u, JSON.parseObject(claims(t1).getString("user")).getString("username"));
        assertFalse(claims(t1).getString("user").contains("password"));
        // An unknown username gets the same generic username-or-password message.
        assertEquals("用户名密码出错", post(new MockHttpSession(), "/api/auth/login", "username", "no" + u, "password", "x").getString("msg"));
    }

    private static JSONObject claims(String token) {
        // Decodes the JWT payload, the second dot-separated part, with the URL-safe Base64
        // decoder.
        return JSON.parseObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8));
    }

    @Test
    void aesRoundTripWithThePageSchemeAndTheLoginFilter() throws Exception {
        // Round trip with non-ASCII letters, a space and symbols.
        assertEquals("密码 Ab1!", DecryptionFilter.aesDecrypt(enc("密码 Ab1!")));
        // Text that is not valid ciphertext raises a BizException carrying the decrypt-failure
        // message.
        assertEquals("密码解密失败", assertThrows(BizException.class, () -> DecryptionFilter.aesDecrypt("admin123")).getMessage());
        MockHttpServletRequest req = new MockHttpServletRequest("POST", "/login");
        // MockHttpServletRequest does not derive the servlet path from the URI, so it is set so
        // the filter sees /login.
        req.setServletPath("/login");
        req.addParameter("username", ADMIN);
        req.addParameter("password", enc(ADMIN_PASSWORD));
        MockFilterChain chain = new MockFilterChain();
        // The filter runs outside Spring. MockFilterChain keeps the request it was handed, so the
        // assertions read the values the filter passed on.
        new DecryptionFilter().doFilter(req, new MockHttpServletResponse(), chain);
        assertEquals(ADMIN_PASSWORD, chain.getRequest().getParameter("password"));
        assertEquals(ADMIN, chain.getRequest().getParameter("username"));
    }

    @Test
    void changeCurrentPasswordTakesEncryptedPasswords() throws Exception {
        MockHttpSession admin = admin();
        String u = "su" + uid(), pwd = newUser(admin, u, newOrgId());
        MockHttpSession s = new MockHttpSession();
        login(s, u, pwd);
        // Each row is old, new, repeat and the expected refusal: new equal to the username, new
        // equal to the old password, a repeat that differs, and a wrong old password.
        String[][] refused = {{pwd, u, u, "密码与用户名不能相同"}, {pwd, pwd, pwd, "新密码与老密码不能相同"},
                {pwd, "New@1234", "New@4321", "新密码与确认密码不一致"}, {"wrong", "New@1234", "New@1234", "原密码不匹配"}};
        for (String[] c : refused) {
            assertEquals(c[3], changePassword(s, c[0], c[1], c[2]));
        }
        // The superadmin is refused here and is told to change the password through module
        // parameters.
        assertEquals("超级管理员请在系统模块参数配置中更改用户密码", changePassword(admin, ADMIN_PASSWORD, "New@1234", "New@1234"));
        assertEquals("密码修改成功,下次登陆请使用新密码登录", changePassword(s, pwd, "New@1234", "New@1234"));
        // The new password works at once for a fresh login.
        assertEquals("登陆成功", msg(u, "New@1234"));
        String d = "sd" + uid();
        String dp = post(admin, "/api/base/devopser/saveUser", "userName", d).getString("data");
        MockHttpSession ds = new MockHttpSession();
        login(ds, d, dp);
        // The same change succeeds for a devops user.
        assertTrue(post(ds, "/api/base/user/changeCurrentPassword", "oldPassword", enc(dp),
                "newPassword", enc("Dev@1234"), "repeatPassword", enc("Dev@1234")).getBoolean("success"));
        assertEquals("登陆成功", msg(d, "Dev@1234"));
        // After the change the old password no longer logs in.
        assertNotEquals("登陆成功", msg(d, dp));
    }

    private String changePassword(MockHttpSession s, String old, String neu, String repeat) throws Exception {
        // All three passwords are encrypted the way the page sends them.
        return post(s, "/api/base/user/changeCurrentPassword", "oldPassword", enc(old), "newPassword", enc(neu),
                "repeatPassword", enc(repeat)).getString("msg");
    }

    @Test
    void currentUserDetailAndSaveCurrentUserInfoPerUserType() throws Exception {
        MockHttpSession admin = admin();
        JSONObject a = get(admin, "/api/base/user/currentUserDetail").getJSONObject("data");
        assertEquals("SUPERADMIN", a.getString("userType"));
        assertEquals(ADMIN, a.getString("userName"));
        // The superadmin cannot edit its own info through this endpoint.
        assertEquals("超级管理员不支持此操作", post(admin, "/api/base/user/saveCurrentUserInfo", "userId", "0").getString("msg"));

        String u = "su" + uid(), d = "sd" + uid();
        MockHttpSession us = new MockHttpSession(), ds = new MockHttpSession();
        login(us, u, newUser(admin, u, newOrgId()));
        login(ds, d, post(admin, "/api/base/devopser/saveUser", "userName", d).getString("data"));
        for (MockHttpSession s : new MockHttpSession[]{us, ds}) {
            String id = get(s, "/api/base/user/currentUserDetail").getJSONObject("data").getString("userId");
            // A userId that is not the session user's own id is refused.
            assertEquals("保存信息与当前用户不匹配", post(s, "/api/base/user/saveCurrentUserInfo", "userId", "1", "nickName", "x").getString("msg"));
            assertEquals("保存成功", post(s, "/api/base/user/saveCurrentUserInfo", "userId", id,
                    "nickName", "nick", "fullName", "Full Name", "email", "a@b.cn", "sex", "F").getString("msg"));
        }
        JSONObject ud = get(us, "/api/base/user/currentUserDetail").getJSONObject("data");
        assertEquals("USER|" + u + "|nick|Full Name|a@b.cn|F", String.join("|", ud.getString("userType"), ud.getString("userName"),
                ud.getString("nickName"), ud.getString("fullName"), ud.getString("email"), ud.getString("sex")));
        JSONObject dd = get(ds, "/api/base/user/currentUserDetail").getJSONObject("data");
        // For the devops user, fullName reads back as its username rather than the submitted
        // value, and orgName reads back as 无.
        assertEquals("DEVOPS|" + d + "|nick|" + d + "|a@b.cn|F|无", String.join("|", dd.getString("userType"), dd.getString("userName"),
                dd.getString("nickName"), dd.getString("fullName"), dd.getString("email"), dd.getString("sex"), dd.getString("orgName")));
    }
}
