/*
 * Reacts to Spring Security's AuthenticationSuccessEvent by recording each login twice. One record
 * is a BaseLoginLog with session, browser, OS and IP, handed to the login-log service; the other
 * is a LOGIN-type BaseOptLog published as an OptLogEvent. Both take user id and name from a
 * LoginUser principal when there is one. Otherwise the operation log falls back to id 0 and a
 * placeholder name, while the login log leaves those fields unset. Users for whom isNormalUser is
 * true also get their login time updated.
 */
package com.callevex.uframe.web.config.security.listener;

import com.callevex.uframe.common.enums.LogType;
import com.callevex.uframe.web.base.entity.BaseLoginLog;
import com.callevex.uframe.web.base.entity.BaseOptLog;
import com.callevex.uframe.web.base.enums.LogStatus;
import com.callevex.uframe.web.base.event.OptLogEvent;
import com.callevex.uframe.web.base.service.BaseLoginLogService;
import com.callevex.uframe.web.base.service.BaseOptLogService;
import com.callevex.uframe.web.base.service.BaseUserService;
import com.callevex.uframe.web.common.util.HttpUtil;
import com.callevex.uframe.web.config.security.LoginUser;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationListener;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

@Component
public class LoginSuccessEventListener implements ApplicationListener<AuthenticationSuccessEvent> {

    @Autowired
    BaseLoginLogService loginLogService;

    @Autowired
    BaseOptLogService optLogService;

    @Autowired
    BaseUserService baseUserService;

    @Autowired
    ApplicationEventPublisher publisher;

    @Override
    public void onApplicationEvent(AuthenticationSuccessEvent event) {
        Authentication authentication = event.getAuthentication();
        BaseLoginLog loginLog = new BaseLoginLog();
        HttpServletRequest request = HttpUtil.getRequest();
        // getSession() with no argument creates a session when none exists, so a session id is
        // always available here.
        loginLog.setSessionId(request.getSession().getId());
        loginLog.setBrowser(HttpUtil.getBrowser())
                .setOs(HttpUtil.getOs())
                .setIpAddress(HttpUtil.getIp());
        loginLog.setLoginTime(new Date());
        // 登陆成功记录登陆用户信息
        LoginUser loginUser = null;
        // The instanceof test also rejects null, so any other principal type leaves loginUser null
        // and the login log without user fields.
        if (authentication != null && authentication.getPrincipal() instanceof LoginUser) {
            loginUser = (LoginUser) authentication.getPrincipal();
            loginLog.setUserName(loginUser.getUsername());
            loginLog.setUserId(loginUser.getUserId());
            // Only users for whom isNormalUser returns true have their login time updated.
            if (loginUser.isNormalUser()) {
                baseUserService.updateUserLoginTime(loginUser.getUserId());
            }
        }
        // 异步保存登录日志
        loginLogService.asyncSaveLoginLog(loginLog);


        // 记录日志
        BaseOptLog logOpt = new BaseOptLog();
        if (loginUser != null) {
            // 登陆成功记录登陆用户信息
            logOpt.setUserId(loginUser.getUserId());
            logOpt.setUserName(loginUser.getUsername());
        }else {
            logOpt.setUserId(0L);
            logOpt.setUserName("未认证用户");
        }
        logOpt.setOptStatus(LogStatus.SUCCESS);
        logOpt.setOptType(LogType.LOGIN);
        logOpt.setTitle("用户登录");
        logOpt.setHttpMethod(HttpUtil.getRequest().getMethod());
        logOpt.setOptUrl(HttpUtil.getRequest().getRequestURI());
        logOpt.setOptIp(HttpUtil.getIp());
        logOpt.setOptTime(new Date());
        logOpt.setOptTimecost(0L);
        logOpt.setOptResult("成功");
        // Like the logout log in AuthenticationHandler, the record is only published, and
        // OptLogEvent listeners decide how it is stored.
        publisher.publishEvent(new OptLogEvent(logOpt));
    }
}
