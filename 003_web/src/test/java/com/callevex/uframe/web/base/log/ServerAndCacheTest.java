/*
 * Checks the server figures against the running JVM, the cache monitor on the BaseDicItem cache
 * that dictionary lookups fill, and the dormancy pass of the base scheduled task. The cache test
 * fills two dictionary entries, then clears one key, the whole cache and all caches, reading the
 * key list from cacheTree after each step.
 */
package com.callevex.uframe.web.base.log;

import cn.hutool.core.date.DateField;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSONObject;
import com.callevex.uframe.WebTest;
import com.callevex.uframe.web.base.entity.BaseUser;
import com.callevex.uframe.web.base.enums.UserStatus;
import com.callevex.uframe.web.base.service.BaseSchedulingService;
import com.callevex.uframe.web.base.service.BaseUserService;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;

/** Server figures, the cache monitor and the built-in dormancy task. */
class ServerAndCacheTest extends WebTest {

    private static final String KEY = "listItemsByDicCode.UserStatus";

    @Autowired
    BaseSchedulingService schedulingService;

    @Autowired
    BaseUserService userService;

    @Test
    void serverBaseAndCurrentAreThisMachine() throws Exception {
        MockHttpSession admin = admin();
        JSONObject base = get(admin, "/api/base/server/base").getJSONObject("data");
        assertThat(base.getString("osName")).isNotBlank();
        // Logical cores and Java version must match the test's own JVM, since the server runs
        // inside it.
        assertThat(base.getInteger("cpuLogicalCores")).isEqualTo(Runtime.getRuntime().availableProcessors());
        assertThat(base.getString("jvmVersion")).isEqualTo(System.getProperty("java.version"));
        assertThat(base.getJSONArray("disks")).isNotEmpty();

        JSONObject current = get(admin, "/api/base/server/current").getJSONObject("data");
        // Used memory is positive and within the total, and CPU usage is a percentage. For a disk,
        // used plus free equals total.
        assertThat(current.getLong("memUsed")).isPositive().isLessThanOrEqualTo(base.getLong("memTotal"));
        assertThat(current.getDouble("cpuUsage")).isBetween(0.0, 100.0);
        JSONObject disk = current.getJSONArray("disks").getJSONObject(0);
        assertThat(disk.getLong("used") + disk.getLong("free")).isEqualTo(disk.getLong("total"));
    }

    @Test
    void cacheTreeGetAndClear() throws Exception {
        MockHttpSession admin = admin();
        // Each dictionary lookup caches its items under listItemsByDicCode followed by the code.
        dic(admin, "UserStatus");
        dic(admin, "LogType");
        assertThat(keys(admin)).contains(KEY, "listItemsByDicCode.LogType");
        assertThat(get(admin, "/api/base/cache/get", "cacheName", "BaseDicItem", "cacheKey", KEY)
                .getJSONObject("data").getString("content")).contains("\"DORMANT\"");

        get(admin, "/api/base/cache/clear", "cacheName", "BaseDicItem", "cacheKey", KEY);
        // Clearing one key leaves the other; clearing the cache name then removes all its keys.
        assertThat(keys(admin)).doesNotContain(KEY).contains("listItemsByDicCode.LogType");
        get(admin, "/api/base/cache/clear", "cacheName", "BaseDicItem");
        assertThat(keys(admin)).isEmpty();

        dic(admin, "UserStatus");
        assertThat(keys(admin)).contains(KEY);
        get(admin, "/api/base/cache/clearAll");
        // clearAll leaves cacheTree with no groups at all.
        assertThat(get(admin, "/api/base/cache/cacheTree").getJSONArray("data")).isEmpty();
    }

    @Test
    void baseTaskMakesLongAbsentUsersDormant() throws Exception {
        MockHttpSession admin = admin();
        // The current ACCOUNT_EXPIRE_MONTH is kept so the finally block can restore it.
        String before = get(admin, "/api/base/module/getParamValues").getJSONObject("data").getString("ACCOUNT_EXPIRE_MONTH");
        Date now = new Date();
        // Users last logged in 7 months ago, 5 months ago and never. With the limit at 6, only the
        // 7-month user passes it and becomes DORMANT, while the user who never logged in stays
        // NORMAL.
        BaseUser absent = user(DateUtil.offset(now, DateField.MONTH, -7));
        BaseUser recent = user(DateUtil.offset(now, DateField.MONTH, -5));
        BaseUser never = user(null);
        try {
            post(admin, "/api/base/module/saveParams", "ACCOUNT_EXPIRE_MONTH", "6");
            // Runs the base task directly while the 6-month limit is in place.
            schedulingService.excBaseTask();
        } finally {
            post(admin, "/api/base/module/saveParams", "ACCOUNT_EXPIRE_MONTH", before);
        }
        assertThat(userService.getById(absent.getUserId()).getUserStatus()).isEqualTo(UserStatus.DORMANT);
        assertThat(userService.getById(recent.getUserId()).getUserStatus()).isEqualTo(UserStatus.NORMAL);
        assertThat(userService.getById(never.getUserId()).getUserStatus()).isEqualTo(UserStatus.NORMAL);
    }

    private void dic(MockHttpSession admin, String code) throws Exception {
        mvc.perform(MockMvcRequestBuilders.get("/api/base/dic/list/" + code).session(admin));
    }

    private BaseUser user(Date lastLogin) {
        BaseUser user = new BaseUser();
        user.setUserName("zdorm" + uid());
        user.setFullName(user.getUserName());
        user.setLastLoginTime(lastLogin);
        // saveUser returns the saved user, whose id the test later reads back.
        return userService.saveUser(user);
    }

    private List<String> keys(MockHttpSession admin) throws Exception {
        // Collects the key names under the BaseDicItem group; the list is empty when the group is
        // missing.
        return get(admin, "/api/base/cache/cacheTree").getJSONArray("data").stream().map(o -> (JSONObject) o)
                .filter(g -> "BaseDicItem".equals(g.getString("text")))
                .flatMap(g -> g.getJSONArray("children").stream()).map(c -> ((JSONObject) c).getString("text"))
                .collect(Collectors.toList());
    }
}
