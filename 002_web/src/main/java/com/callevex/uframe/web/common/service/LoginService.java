/*
 * Authenticates a username and password through Spring Security's AuthenticationManager and
 * answers with a token built by TokenService. Any AuthenticationException becomes a BizException
 * that carries the handler's message. On success, the authentication is stored in the thread's
 * security context, the user's bad-password count is reset, and a token is created from the
 * LoginUser principal.
 */
package com.callevex.uframe.web.common.service;

import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.web.base.service.BaseUserService;
import com.callevex.uframe.web.common.exception.BizException;
import com.callevex.uframe.web.config.jwt.TokenService;
import com.callevex.uframe.web.config.security.LoginUser;
import com.callevex.uframe.web.config.security.handler.AuthenticationHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

/**
 * 接口登录服务(前后端分离), 登录成功返回 token
 * 登录日志由 LoginSuccessEventListener 在认证成功事件中记录
 */
@Service
public class LoginService {

    @Autowired
    AuthenticationManager authenticationManager;

    @Autowired
    TokenService tokenService;

    @Autowired
    BaseUserService baseUserService;

    @Autowired
    AuthenticationHandler authenticationHandler;

    /**
     * 登录
     *
     * @param username   用户名
     * @param password   密码
     * @param rememberMe 记住我, token 有效期更长
     * @return data 为 token
     */
    public JsonResult login(String username, String password, boolean rememberMe) {
        Authentication authentication;
        try {
            authentication = authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(username, password));
        } catch (AuthenticationException e) {
            // 与表单登录相同的提示, 密码错误计入错误次数
            throw new BizException(authenticationHandler.failureResult(username, e).getMsg());
        }
        // Stored for the current thread, so later code in this request, such as
        // SecurityUtil.getLoginUser, sees the logged-in user.
        SecurityContextHolder.getContext().setAuthentication(authentication);
        // Reached only on success, so the reset never follows a failed attempt.
        baseUserService.cleanBadPasswordCount(username);
        // The cast requires the authentication provider to return a LoginUser principal.
        // rememberMe is passed straight through to createToken.
        String token = tokenService.createToken((LoginUser) authentication.getPrincipal(), rememberMe);
        return JsonResult.ok("登陆成功").data(token);
    }
}
