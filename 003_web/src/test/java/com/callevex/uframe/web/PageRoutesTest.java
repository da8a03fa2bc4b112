/*
 * Renders each page route as the super admin and checks that the view completed. Each CSV row,
 * split on '|', gives a route and a marker text the page must hold. pageRendersForSuperAdmin logs
 * in once into a shared static session and issues the GET through page. It then asserts status 200
 * and that the body holds both the marker and the closing html tag. The rows share the one
 * session, so every row runs as the same logged-in super admin.
 */
package com.callevex.uframe.web;

import com.callevex.uframe.WebTest;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Every page route renders its Beetl view for the super admin (refusals without the menu: PagePermissionTest).
 */
class PageRoutesTest extends WebTest {

    /** One super admin session for all rows. */
    private static MockHttpSession adminSession;

    /**
     * Rows are split on '|' into route and marker. A route may carry a query string, as with
     * ?force=true or ?code=Sex, and the request builder turns it into request parameters.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "/login|<title>登录 - UFrame",
            "/|var NEED_CHANGE = false",
            "/home|当前用户: <b>admin</b>",
            "/adminHome|<title>超级管理员首页",
            "/devopsHome|<title>运维首页",
            "/changeInitPassword?force=true|var FORCE = 1 === 1",
            "/userInfo|<title>个人信息",
            "/userAvatar|<title>用户头像",
            "/base/module/index|<title>模块信息",
            "/base/module/configContent|<title>模块配置",
            "/base/param/index|<title>系统参数",
            "/base/param/form|<title>参数",
            "/base/menu/index|<title>菜单管理",
            "/base/dic/index|<title>数据字典",
            "/base/dic/form|<title>字典<",
            "/base/dic/itemForm?code=Sex|if ('LIST' !== 'TREE')",
            "/base/devopser/index|<title>运维人员",
            "/base/devopser/userForm|<title>运维人员",
            "/base/org/index|<title>组织机构",
            "/base/dept/index|<title>部门管理",
            "/base/user/index|<title>用户管理",
            "/base/user/userForm|<title>用户<",
            "/base/role/index|<title>角色管理",
            "/base/role/roleForm|<title>角色<",
            "/base/role/roleUserForm|<title>角色用户",
            "/base/job/index|<title>定时任务",
            "/base/job/form|name=\"jobCron\"",
            "/base/job/hisLog|<title>执行日志",
            "/base/job/jobLogErrorInfo|<title>执行详情",
            "/base/optlog/index|<title>操作日志",
            "/base/optlog/form|<title>操作日志详情",
            "/base/loginlog/index|<title>登录日志",
            "/base/cache/index|<title>缓存监控",
            "/base/onlineuser/index|<title>在线用户",
            "/base/server/index|<title>服务器监控",
            "/base/onlinelog/index|<title>在线日志",
            "/base/onlinelog/onlineLogSetting|<title>日志设置",
            "/base/onlinelog/hislog|<title>历史日志",
            "/base/file/uploader|<title>文件上传",
            "/easyui/plugin/cron/index|<title>Cron 表达式",
            "/base/example/index|<title>界面示例",
            "/base/example/ui/grid|<title>表格与树",
            "/base/example/ui/form|<title>表单",
            "/base/example/ui/icons|<title>图标"})
    void pageRendersForSuperAdmin(String route, String marker) throws Exception {
        // JUnit builds a new test instance for each row, so the session is kept in a static field.
        // Only the first row that runs logs in, and later rows reuse that session.
        if (adminSession == null) {
            adminSession = admin();
        }
        MockHttpServletResponse response = page(adminSession, route);
        assertThat(response.getStatus()).isEqualTo(200);
        // The whole template rendered: a Beetl error stops the output before the end.
        assertThat(response.getContentAsString()).contains(marker, "</html>");
    }

    /**
     * Returns the raw response with no status expectation, so the caller decides what to assert.
     * The session carries the login into each request.
     */
    private MockHttpServletResponse page(MockHttpSession session, String route) throws Exception {
        return mvc.perform(MockMvcRequestBuilders.get(route).session(session)).andReturn().getResponse();
    }
}
