/*
 * Lists and ends logged-in sessions using Spring Security's SessionRegistry rather than the
 * database. Paging is done in memory: every matching session is collected, sorted newest activity
 * first and turned into a row map, and then the requested page is cut out. Ending a session marks
 * it expired, so later listings skip it.
 */
package com.callevex.uframe.web.base.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.uframe.web.common.model.PageRequest;
import com.callevex.uframe.web.config.security.LoginUser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.stereotype.Service;

/**
 * 在线用户 服务接口, 数据来自 SessionRegistry
 */
@Service
public class BaseOnlineUserService {

    @Autowired
    SessionRegistry sessionRegistry;

    /**
     * 分页查询在线用户(每个未过期的会话一行, 最近活动的在前)
     *
     * @param search      模糊搜索用户名
     * @param pageRequest 分页参数
     * @return 分页在线用户
     */
    public PageRequest pageOnlineUser(String search, PageRequest pageRequest) {
        List<SessionInformation> sessions = new ArrayList<>();
        for (Object principal : sessionRegistry.getAllPrincipals()) {
            // Principals that are not LoginUser are skipped. The user-name match ignores case, and
            // an empty search keeps everyone.
            if (principal instanceof LoginUser
                    && (StrUtil.isEmpty(search) || StrUtil.containsIgnoreCase(((LoginUser) principal).getUsername(), search))) {
                // false excludes sessions already expired, including those ended by kickSession.
                sessions.addAll(sessionRegistry.getAllSessions(principal, false));
            }
        }
        sessions.sort(Comparator.comparing(SessionInformation::getLastRequest).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (SessionInformation session : sessions) {
            LoginUser user = (LoginUser) session.getPrincipal();
            // LinkedHashMap keeps the keys in insertion order in the output.
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("sessionId", session.getSessionId());
            row.put("userId", user.getUserId());
            row.put("userName", user.getUsername());
            row.put("fullName", user.getFullName());
            row.put("ipAddr", user.getIpAddr());
            row.put("browser", user.getBrowser());
            row.put("os", user.getOs());
            row.put("lastRequest", DateUtil.formatDateTime(session.getLastRequest()));
            rows.add(row);
        }
        pageRequest.setTotal(rows.size());
        // A size of zero or less returns every row on one page.
        if (pageRequest.getSize() > 0) {
            // With 25 rows and size 10, page 3 gives from 20 and to 25, which is five rows. Page 5
            // clamps from to 25 and yields an empty list, and page 0 or below is read as page 1.
            int from = (int) Math.min(Math.max(pageRequest.getCurrent() - 1, 0) * pageRequest.getSize(), rows.size());
            int to = (int) Math.min(from + pageRequest.getSize(), rows.size());
            rows = rows.subList(from, to);
        }
        pageRequest.setRecords(rows);
        return pageRequest;
    }

    /**
     * 下线用户: 使会话过期, 该浏览器的下一次请求即被登出
     *
     * @param sessionId 会话ID
     */
    public void kickSession(String sessionId) {
        SessionInformation session = sessionRegistry.getSessionInformation(sessionId);
        // An unknown or already removed session id is ignored.
        if (session != null) {
            session.expireNow();
        }
    }
}
