/*
 * Reads the current user from Spring Security's thread-bound context.
 */
package com.callevex.uframe.web.common.util;

import com.callevex.uframe.web.config.security.LoginUser;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 安全上下文工具类
 */
public class SecurityUtil {

    /**
     * 获取当前登录用户
     *
     * @return 登录用户，未登录（匿名）时为null
     */
    public static LoginUser getLoginUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Anonymous authentication carries a String principal, so the instanceof check makes it
        // yield null too.
        if (authentication != null && authentication.getPrincipal() instanceof LoginUser) {
            return (LoginUser) authentication.getPrincipal();
        }
        return null;
    }
}
