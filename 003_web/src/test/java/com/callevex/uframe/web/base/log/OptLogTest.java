/*
 * Checks operation and login logs through their pages. Endpoints that record operations write
 * their log asynchronously, so awaitLog polls the admin's logs of one type until a row whose
 * parameters contain the test's mark appears. The other tests insert rows through the services
 * with chosen times, types and statuses under a unique user name. They then compare the ids that
 * page returns, in order.
 */
package com.callevex.uframe.web.base.log;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSONObject;
import com.callevex.uframe.WebTest;
import com.callevex.uframe.common.enums.LogType;
import com.callevex.uframe.web.base.entity.BaseLoginLog;
import com.callevex.uframe.web.base.entity.BaseOptLog;
import com.callevex.uframe.web.base.enums.LogStatus;
import com.callevex.uframe.web.base.service.BaseLoginLogService;
import com.callevex.uframe.web.base.service.BaseOptLogService;
import com.callevex.uframe.web.common.exception.BizException;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;

/** Operation logs written by @OptLog endpoints, their search and clearing; the login log page and clearing. */
class OptLogTest extends WebTest {

    private static final String LOGIN = "/api/base/loginlog/pageLoginLog";

    private static final String OPT = "/api/base/optlog/pageOptLog";

    @Autowired
    BaseOptLogService optLogService;

    @Autowired
    BaseLoginLogService loginLogService;

    @Test
    void optLogEndpointsWriteLogsAsync() throws Exception {
        MockHttpSession admin = admin();
        String mark = uid();
        get(admin, OPT, "search", "nobody" + mark);
        JSONObject ok = awaitLog(admin, mark, "SELECT");
        assertThat(ok.getString("optStatus")).isEqualTo("SUCCESS");
        // The row records the controller method, the JSON result with code 200 and a non-negative
        // time cost. Its parameters are read back through the get endpoint.
        assertThat(ok.getString("javaMethod")).endsWith("ApiBaseOptLogController.pageOptLog");
        assertThat(ok.getString("optResult")).contains("\"code\":200");
        assertThat(ok.getLong("optTimecost")).isNotNegative();
        JSONObject got = get(admin, "/api/base/optlog/get", "id", ok.getString("logId")).getJSONObject("data");
        assertThat(got.getString("optParam")).contains("nobody" + mark);
        // The title is read from the stored row through the service.
        assertThat(optLogService.getExceptUpdate(got.getLong("logId")).getTitle()).isEqualTo("查询操作日志列表");

        // an error keeps its type for the handlers and is logged as ERROR; no title: the Api/ApiOperation values
        assertThat(mvc.perform(MockMvcRequestBuilders.post("/api/base/user/changeCurrentPassword").with(csrf()).session(admin)
                .param("oldPassword", mark).param("newPassword", "x").param("repeatPassword", "y")).andReturn().getResolvedException())
                .isInstanceOf(BizException.class);
        // The failed password change is logged as an UPDATE with ERROR status and the exception in
        // the result; the mark travels as oldPassword.
        JSONObject err = awaitLog(admin, mark, "UPDATE");
        assertThat(err.getString("optStatus")).isEqualTo("ERROR");
        assertThat(err.getString("optResult")).contains("BizException");
        assertThat(optLogService.getExceptUpdate(err.getLong("logId")).getTitle()).isEqualTo("用户管理/更改用户密码");
    }

    @Test
    void optLogFiltersAndClearCutOff() throws Exception {
        MockHttpSession admin = admin();
        String user = "zopt" + uid();
        Date now = new Date();
        // Three rows at 10 days back, 3 days back and now, with types DELETE, SELECT, SELECT; only
        // the newest is ERROR.
        Long old = optLog(user, DateUtil.offsetDay(now, -10), LogType.DELETE, LogStatus.SUCCESS).getLogId();
        BaseOptLog mid = optLog(user, DateUtil.offsetDay(now, -3), LogType.SELECT, LogStatus.SUCCESS);
        Long fresh = optLog(user, now, LogType.SELECT, LogStatus.ERROR).getLogId();

        // Pages list the newest row first.
        assertThat(page(admin, OPT, "search", user)).containsExactly(fresh, mid.getLogId(), old);
        assertThat(page(admin, OPT, "search", user, "type", "SELECT")).containsExactly(fresh, mid.getLogId());
        assertThat(page(admin, OPT, "search", user, "status", "ERROR")).containsExactly(fresh);
        // a date-only end includes that whole day
        String day = DateUtil.formatDate(mid.getOptTime());
        // With time1 and time2 both set to mid's date, only mid matches.
        assertThat(page(admin, OPT, "search", user, "time1", day, "time2", day)).containsExactly(mid.getLogId());
        // A window from 11 to 4 days back holds only the 10-day-old row.
        assertThat(page(admin, OPT, "search", user, "time1", DateUtil.formatDateTime(DateUtil.offsetDay(now, -11)),
                "time2", DateUtil.formatDateTime(DateUtil.offsetDay(now, -4)))).containsExactly(old);

        get(admin, "/api/base/optlog/clearLog", "daysbefore", "5");
        // daysbefore 5 deletes rows older than 5 days, so old (10 days) goes while mid (3 days)
        // and fresh stay.
        assertThat(page(admin, OPT, "search", user)).containsExactly(fresh, mid.getLogId());
        get(admin, "/api/base/optlog/clearLog");
        // With no daysbefore every row goes.
        assertThat(page(admin, OPT, "search", user)).isEmpty();
    }

    @Test
    void loginLogPageAndClearCutOff() throws Exception {
        MockHttpSession admin = admin();
        String user = "zlogin" + uid();
        // Login logs at 10 and 3 days back. Clearing with daysbefore 5 leaves only the 3-day-old
        // one.
        Long old = saveLoginLog(user, DateUtil.offsetDay(new Date(), -10));
        Long mid = saveLoginLog(user, DateUtil.offsetDay(new Date(), -3));
        // the search matches part of the user name
        assertThat(page(admin, LOGIN, "search", user.substring(1))).containsExactly(mid, old);
        get(admin, "/api/base/loginlog/clearLog", "daysbefore", "5");
        assertThat(page(admin, LOGIN, "search", user)).containsExactly(mid);
    }

    /** Waits for the async log of an admin call whose parameters carry the mark. */
    private JSONObject awaitLog(MockHttpSession admin, String mark, String type) throws Exception {
        // Up to 50 rounds 100 ms apart, about 5 seconds in all, each reading the admin's newest 30
        // logs of the type. String.valueOf turns a null optParam into "null" so contains does not
        // throw.
        for (int i = 0; i < 50; i++, Thread.sleep(100)) {
            for (Object o : get(admin, OPT, "search", ADMIN, "type", type, "rows", "30").getJSONObject("data").getJSONArray("records")) {
                if (String.valueOf(((JSONObject) o).getString("optParam")).contains(mark)) {
                    return (JSONObject) o;
                }
            }
        }
        // The message is the mark, to tell which call's log never appeared.
        throw new AssertionError(mark);
    }

    private List<Long> page(MockHttpSession session, String url, String... params) throws Exception {
        // Operation logs carry their id as logId and login logs as id. url == OPT compares
        // references, which matches because callers pass the OPT constant itself.
        return get(session, url, params).getJSONObject("data").getJSONArray("records").stream()
                .map(r -> ((JSONObject) r).getLong(url == OPT ? "logId" : "id")).collect(Collectors.toList());
    }

    private BaseOptLog optLog(String user, Date time, LogType type, LogStatus status) {
        BaseOptLog log = new BaseOptLog();
        log.setUserName(user);
        log.setOptTime(time);
        log.setOptType(type);
        log.setOptStatus(status);
        // save sets the generated logId on the entity, and the caller reads it from there.
        optLogService.save(log);
        return log;
    }

    private Long saveLoginLog(String user, Date time) {
        BaseLoginLog log = new BaseLoginLog().setUserName(user).setLoginTime(time);
        loginLogService.save(log);
        return log.getId();
    }
}
