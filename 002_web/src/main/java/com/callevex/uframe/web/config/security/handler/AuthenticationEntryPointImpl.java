/*
 * Answers requests for protected resources that arrive without authentication. The response is
 * status 401 with a JSON error result carrying the unauthorized code, instead of a redirect to a
 * login page.
 */
package com.callevex.uframe.web.config.security.handler;

import com.alibaba.fastjson.JSON;
import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.common.model.ResultCode;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.stereotype.Component;

/**
 * 前后端分离时, 未认证的请求返回 JSON(401)
 */
@Component
public class AuthenticationEntryPointImpl implements AuthenticationEntryPoint {

    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) throws IOException {
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        // The encoding is set before getWriter, because the response charset cannot change once
        // the writer has been obtained.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json; charset=utf-8");
        Writer writer = response.getWriter();
        writer.write(JSON.toJSONString(JsonResult.error().code(ResultCode.UNAUTHORIZED)));
        // Flushing commits the body. The exception's details are not written to the response.
        writer.flush();
    }
}
