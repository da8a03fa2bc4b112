/*
 * Runs after a logout completes. It hands the outgoing Authentication to AuthenticationHandler to
 * record the logout, then writes a JSON success result with the message 退出成功.
 */
package com.callevex.uframe.web.config.security.handler;

import com.alibaba.fastjson.JSON;
import com.callevex.uframe.common.model.JsonResult;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;
import org.springframework.stereotype.Component;

/**
 * 前后端分离时的退出处理: 记录退出日志并返回 JSON
 */
@Component
public class LogoutSuccessHandlerImpl implements LogoutSuccessHandler {

    @Autowired
    AuthenticationHandler authenticationHandler;

    @Override
    public void onLogoutSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException {
        // Runs before any output, so if it throws, no response body is written. The authentication
        // is passed on as received, which can be null when no user was logged in.
        authenticationHandler.publishLogoutLog(authentication);
        // Set before getWriter, because the writer's encoding is fixed when it is obtained.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json; charset=utf-8");
        Writer writer = response.getWriter();
        writer.write(JSON.toJSONString(JsonResult.ok("退出成功")));
        writer.flush();
    }
}
