/*
 * Guards controller calls by page code. Before each matched method, it reads the method's
 * RequiresPages annotation and then checks the current LoginUser's roles and menus. Methods
 * without the annotation, or with an empty page list, pass unchecked. A user with no roles is
 * denied, a SUPERADMIN role passes, and anyone else passes only if one of their menus has a code
 * equal to a listed page. Denial goes through unauthorized, which publishes an operation log event
 * and then throws.
 */
package com.callevex.uframe.web.module.aspect;

import cn.hutool.core.collection.CollUtil;

import com.callevex.uframe.common.enums.LogType;
import com.callevex.uframe.web.base.entity.BaseOptLog;
import com.callevex.uframe.web.base.enums.LogStatus;
import com.callevex.uframe.web.base.event.OptLogEvent;
import com.callevex.uframe.web.base.service.BaseRoleUserService;
import com.callevex.uframe.web.common.util.HttpUtil;
import com.callevex.uframe.web.config.security.LoginUser;
import com.callevex.uframe.web.module.entity.BaseMenu;
import com.callevex.uframe.web.module.service.BaseMenuService;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Runs before public methods of classes named *Controller under com.callevex. A denial throws, so
 * the controller method never runs.
 */
@Aspect
@Component
public class UFramePermissionAspect {

    private static final Logger log = LoggerFactory.getLogger(UFramePermissionAspect.class);

    private final static String SUPER_ADMIN = "SUPERADMIN";

    @Autowired
    private BaseRoleUserService roleUserService;

    @Autowired
    private BaseMenuService menuService;

    @Autowired
    private ApplicationEventPublisher publisher;

    // 指定切入点
    @Before("execution(public * com.callevex..*Controller.*(..))")
    public void auth(JoinPoint joinPoint) throws IOException {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        // Non-public and static methods are skipped, as a filter in addition to the pointcut.
        if (!Modifier.isPublic(method.getModifiers()) || Modifier.isStatic(method.getModifiers())) {
            return;
        }
        RequiresPages belongToPagesAnnotation = method.getDeclaredAnnotation(RequiresPages.class);
        // Only methods that carry RequiresPages are checked; all others are let through.
        if (null == belongToPagesAnnotation) {
            return;
        }
        String[] pages = belongToPagesAnnotation.value();
        if (pages.length == 0) {
            return;
        }
        // getLoginUser casts the principal directly, so this step expects an authenticated
        // LoginUser in the security context.
        LoginUser loginUser = getLoginUser();
        List<String> roles = loginUser.getRoles();
        if (CollUtil.isEmpty(roles)) {
            this.unauthorized();
            return;
        }
        // A SUPERADMIN role passes without any menu lookup.
        if (roles.contains(SUPER_ADMIN)) {
            return;
        }
        List<BaseMenu> menus = menuService.findMenusByUserId(loginUser.getUserId());
        boolean match = false;
        // A null or empty menu list leaves match false, so the call is denied.
        if (CollUtil.isNotEmpty(menus)) {
            match = menus.stream().anyMatch(menu -> {
                for (String page : pages) {
                    // The comparison is exact and case-sensitive. For example, pages {"a","b"}
                    // against menus coded "c" and "b" match on the second menu.
                    if (menu.getCode().equals(page)) {
                        return true;
                    }
                }
                return false;
            });
        }
        if (!match) {
            this.unauthorized();
        }


    }

    /**
     * Writes an "越权访问" log when a servlet response is bound. It then always throws, so the
     * caller stops; Spring Security's ExceptionTranslationFilter answers the AccessDeniedException
     * with 403 (a sendError here would commit the response and turn that into a 500).
     */
    private void unauthorized() throws IOException {
        RequestAttributes ra = RequestContextHolder.getRequestAttributes();
        ServletRequestAttributes sra = (ServletRequestAttributes) ra;
        HttpServletResponse response = sra.getResponse();
        // A null response skips the log but still reaches the throw below.
        if (null != response) {
            // 记录日志
            BaseOptLog log = new BaseOptLog();
            // The principal is read again from the security context; the null branch logs id 0 and
            // a placeholder name, as the other log writers do.
            LoginUser loginUser = getLoginUser();
            if (null != loginUser) {
                log.setUserId(loginUser.getUserId());
                log.setUserName(loginUser.getUsername());
            } else {
                log.setUserId(0L);
                log.setUserName("未认证用户");
            }
            // The attempt is recorded as an ERROR of type UNAUTHORIZED_ACCESS, with the request's
            // method, URI and IP.
            log.setOptStatus(LogStatus.ERROR);
            log.setOptType(LogType.UNAUTHORIZED_ACCESS);
            log.setTitle("越权访问");
            log.setHttpMethod(HttpUtil.getRequest().getMethod());
            log.setOptUrl(HttpUtil.getRequest().getRequestURI());
            log.setOptIp(HttpUtil.getIp());
            log.setOptTime(new Date());
            log.setOptTimecost(0L);
            log.setOptResult("禁止访问");
            publisher.publishEvent(new OptLogEvent(log));
        }
        // Thrown so the advised controller method is not invoked.
        throw new AccessDeniedException("权限不足");
    }

    /**
     * Returns the current Authentication's principal cast to LoginUser, with no null or type
     * check, so callers depend on an authenticated context.
     */
    private LoginUser getLoginUser() {
        return (LoginUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
    }


}
