/*
 * Answers Spring Security form login and logout. Login failures and successes are written back as
 * JSON JsonResult bodies, and logout forwards to /login after publishing an operation log event.
 * On failure, failureResult maps the exception type to a message and, for a wrong password, bumps
 * the bad-password count through BaseUserService. On success, the same username request parameter
 * is used to reset that count. The class keeps no state beyond the injected publisher and user
 * service, so one bean serves as all three handlers.
 */
package com.callevex.uframe.web.config.security.handler;

import com.alibaba.fastjson.JSON;
import com.callevex.uframe.common.enums.LogType;
import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.web.base.entity.BaseOptLog;
import com.callevex.uframe.web.base.enums.LogStatus;
import com.callevex.uframe.web.base.event.OptLogEvent;
import com.callevex.uframe.web.base.service.BaseUserService;
import com.callevex.uframe.web.common.util.HttpUtil;
import com.callevex.uframe.web.config.security.LoginUser;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.security.authentication.AccountExpiredException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;
import org.springframework.stereotype.Component;

@Component
public class AuthenticationHandler implements AuthenticationSuccessHandler ,AuthenticationFailureHandler, LogoutSuccessHandler {

    @Autowired
    ApplicationEventPublisher publisher;

    @Autowired
    BaseUserService baseUserService;

    // 登陆失败后的处理
    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response, AuthenticationException exception) throws IOException, ServletException {
        // Encoding and content type are set before getWriter is called, because the servlet writer
        // takes its charset at that point; moving them later would leave the Chinese messages
        // mis-encoded.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json; charset=utf-8");
        System.out.println(exception.getClass());
        // The username is the raw request parameter, so it can be null or name no known user;
        // failureResult passes it on to the service as is.
        JsonResult jsonResult = failureResult(request.getParameter("username"), exception);
        Writer writer = response.getWriter();
        writer.write(JSON.toJSONString(jsonResult));
        writer.flush();
    }

    /**
     * 登录失败的提示, 密码错误时计入错误次数(LoginService 也用它)
     */
    public JsonResult failureResult(String username, AuthenticationException exception) {
        // This generic message stays when the exception is none of the types checked below.
        // It also stays when the returned count is negative or 4 or more.
        JsonResult jsonResult = JsonResult.error("用户名密码出错");
        if (exception instanceof BadCredentialsException) { // 用户名密码错误
            // The returned number is read as attempts left. 0 gives the locked message and 1 to 3
            // give a countdown; for example, 2 yields "用户密码出错,您还有次2尝试机会".
            int leftCount = baseUserService.addBadPasswordCount(username);
            if (leftCount == 0) {
                jsonResult.setMsg("账号密码错误次数达到限制,账号已锁定");
            } else if (leftCount > 0 && leftCount < 4) {
                jsonResult.setMsg("用户密码出错,您还有次" + leftCount + "尝试机会");
            }
        } else if (exception instanceof LockedException) { // 用户锁定
            jsonResult.setMsg("账号已锁定,请联系管理员");
        } else if (exception instanceof AccountExpiredException) { // 账号过期
            jsonResult.setMsg("账号因长时间未登录已经休眠,请联系管理员");
        } else if (exception instanceof CredentialsExpiredException) { // 密码过期(EXPIRE)
            jsonResult.setMsg("账号密码已过期,请联系管理员");
        }
        return jsonResult;
    }

    // 登陆成功后的处理
    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {
        String username = request.getParameter("username");
        // The count is reset before the response is written, keyed by the same username parameter
        // that failureResult uses, so a success ends any run of wrong passwords.
        baseUserService.cleanBadPasswordCount(username);
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json; charset=utf-8");
        Writer writer = response.getWriter();
        writer.write(JSON.toJSONString(JsonResult.ok("登陆成功")));
        writer.flush();
    }

    // 退出成功
    @Override
    public void onLogoutSuccess(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Authentication authentication) throws IOException, ServletException {
        // The log is published before the forward. The forward hands the request to /login on the
        // server side instead of redirecting the browser.
        publishLogoutLog(authentication);
        httpServletRequest.getRequestDispatcher("/login").forward(httpServletRequest, httpServletResponse);
    }

    /**
     * 记录退出日志(LogoutSuccessHandlerImpl 也用它)
     */
    public void publishLogoutLog(Authentication authentication) {
        LoginUser loginUser = null;
        if (null != authentication) {
            // The cast expects a LoginUser principal; a null authentication or a null principal
            // leaves loginUser null, which leads to the anonymous entry below.
            loginUser = authentication.getPrincipal() == null ? null : (LoginUser) authentication.getPrincipal();
        }
        // 记录日志
        BaseOptLog logOpt = new BaseOptLog();
        if (loginUser != null) {
            logOpt.setUserId(loginUser.getUserId());
            logOpt.setUserName(loginUser.getUsername());
        }else {
            // A logout without a known user is logged with user id 0 and a fixed placeholder name.
            logOpt.setUserId(0L);
            logOpt.setUserName("未认证用户");
        }
        logOpt.setOptStatus(LogStatus.SUCCESS);
        logOpt.setOptType(LogType.LOGOUT);
        logOpt.setTitle("用户退出");
        // The HTTP method, URI and IP come from HttpUtil rather than from a passed-in request, so
        // this method relies on being called while a request is being handled.
        logOpt.setHttpMethod(HttpUtil.getRequest().getMethod());
        logOpt.setOptUrl(HttpUtil.getRequest().getRequestURI());
        logOpt.setOptIp(HttpUtil.getIp());
        logOpt.setOptTime(new Date());
        // A logout is logged as an instant, successful operation, with cost 0 and a fixed success
        // result.
        logOpt.setOptTimecost(0L);
        logOpt.setOptResult("成功");
        // The log record is only published as an event here; OptLogEvent listeners do the storing.
        publisher.publishEvent(new OptLogEvent(logOpt));
    }
}
