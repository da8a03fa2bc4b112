/*
 * Authenticates each request from its token. TokenService turns the request into a LoginUser, and
 * when it returns one, that user is wrapped in an authenticated token that carries its role
 * authorities. The token is stored in the security context before the rest of the chain runs.
 */
package com.callevex.uframe.web.config.jwt;

import com.callevex.uframe.web.config.security.LoginUser;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 前后端分离时的认证过滤器: 从请求头的 token 中取出登录用户并放入安全上下文
 */
public class JWTAuthorizationFilter extends OncePerRequestFilter {

    /**
     * Spring sets this field only when the filter instance is managed by the container. A filter
     * created with new and never autowired leaves it null.
     */
    @Autowired
    TokenService tokenService;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
        // 无 token、签名不符或已过期时 getLoginUser 返回 null, 请求以未认证身份继续
        LoginUser loginUser = tokenService.getLoginUser(request);
        if (loginUser != null) {
            // Credentials are null because the token has already proved the identity. The
            // three-argument constructor marks the token as authenticated.
            UsernamePasswordAuthenticationToken authentication =
                    new UsernamePasswordAuthenticationToken(loginUser, null, loginUser.getAuthorities());
            // The details hold the remote address and session id taken from the request.
            authentication.setDetails(new WebAuthenticationDetailsSource().buildDetails(request));
            SecurityContextHolder.getContext().setAuthentication(authentication);
        }
        // Called on both paths, so unauthenticated requests still reach the rest of the chain,
        // where the access rules decide.
        chain.doFilter(request, response);
    }
}
