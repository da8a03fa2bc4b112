/*
 * Records one operation log per call of a method annotated with OptLog. The around advice times
 * the target call and then hands the join point, start time and outcome to handlerPointCut. That
 * method fills a BaseOptLog from the current login user, the result or throwable, the HTTP request
 * from HttpUtil and the method's annotations. It then publishes the log as an OptLogEvent through
 * Spring's ApplicationEventPublisher, so this aspect never stores logs itself.
 */
package com.callevex.uframe.web.base.aop;

import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.callevex.uframe.common.anno.OptLog;
import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.web.base.entity.BaseOptLog;
import com.callevex.uframe.web.base.enums.LogStatus;
import com.callevex.uframe.web.base.event.OptLogEvent;
import com.callevex.uframe.web.common.util.HttpUtil;
import com.callevex.uframe.web.common.util.SecurityUtil;
import com.callevex.uframe.web.config.security.LoginUser;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.ModelAndView;

/**
 * 操作日志记录切面
 *
 */
@Aspect
@Component
public class BaseOptLogAspect {
    private static final Logger log = LoggerFactory.getLogger(BaseOptLogAspect.class);

    @Autowired
    ApplicationEventPublisher publisher;

    /**
     * 定义注解方法切点
     */
    @Pointcut(value = "@annotation(com.callevex.uframe.common.anno.OptLog)")
    public void logPointCut() {

    }

    @Around(value = "logPointCut()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        // Taken before proceed, so both the logged operation time and the cost cover the target's
        // whole run, e.g. start 1000 and end 1250 give a cost of 250 ms.
        long starttime = System.currentTimeMillis();
        Object result = null;
        try {
            result = joinPoint.proceed();
            handlerPointCut(joinPoint,starttime,result,null);
        } catch (Throwable throwable) {
            handlerPointCut(joinPoint,starttime,null,throwable);
            // The original Throwable is rethrown as it is, so its own handlers still match.
            throw throwable;
        }
        return result;
    }

    /**
     * Builds the log in a fixed order: user, status and result, request parameters, location and
     * timing, then annotation data, and publishes it last. A non-null t wins over result when
     * choosing the status.
     */
    public void handlerPointCut(JoinPoint joinPoint,long startTime,Object result,Throwable t){
        Object[] args = joinPoint.getArgs();
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        LoginUser loginUser = SecurityUtil.getLoginUser();
        BaseOptLog logOpt = new BaseOptLog();
        if(loginUser!=null){
            logOpt.setUserId(loginUser.getUserId());
            logOpt.setUserName(loginUser.getUsername());
        }else {
            // Without a login user, id 0 and a fixed placeholder name mark the entry as
            // unauthenticated.
            logOpt.setUserId(0L);
            logOpt.setUserName("未认证用户");
        }
        if(t!=null){
            logOpt.setOptStatus(LogStatus.ERROR);
            // On failure the full stack trace becomes the result text, with no length limit,
            // unlike the JsonResult case.
            logOpt.setOptResult(ExceptionUtil.stacktraceToString(t));
        }else{
            logOpt.setOptStatus(LogStatus.SUCCESS);
            //处理操作函数返回值
            if(result!=null){
                if(result instanceof JsonResult){
                    // JsonResult values are serialized with fastjson and limited by
                    // StrUtil.maxLength to roughly 1000 characters.
                    logOpt.setOptResult(StrUtil.maxLength(JSON.toJSONString(result),1000));
                }else if(result instanceof  Throwable){
                    // A returned, not thrown, Throwable is reduced to its root cause's class name
                    // and message.
                    Throwable e = ExceptionUtil.getRootCause((Throwable)result);
                    logOpt.setOptResult(e.getClass().getName()+":"+e.getMessage());
                }else if(result instanceof ModelAndView){
                    ModelAndView view = (ModelAndView)result;
                    logOpt.setOptResult(view.getViewName());
                }else{
                    // Any other type stores only its class name, never the value. A null result
                    // leaves the result text unset.
                    logOpt.setOptResult(result.getClass().getName());
                }

            }
        }
        //参数处理
        Map<String, String> params = convertParameterMap(HttpUtil.getRequest().getParameterMap());
        logOpt.setOptParam(JSON.toJSONString(params));
        //其他处理
        logOpt.setJavaMethod(joinPoint.getTarget().getClass().getName()+"."+method.getName());
        logOpt.setHttpMethod(HttpUtil.getRequest().getMethod());
        logOpt.setOptUrl(HttpUtil.getRequest().getRequestURI());
        logOpt.setOptIp(HttpUtil.getIp());
        logOpt.setOptTime(new Date(startTime));
        // Measured here, so the cost also includes the logging work done above, such as JSON
        // serialization.
        logOpt.setOptTimecost(System.currentTimeMillis()-startTime);
        setSysLogAnnotationInfo(logOpt,method);
        //发布事件
        publisher.publishEvent(new OptLogEvent(logOpt));
    }
    /**
     * Flattens the servlet parameter map to name and comma-joined values, e.g. ids=[1,2,3] becomes
     * "1,2,3", while a single value stays as is.
     */
    private Map<String,String> convertParameterMap(Map<String,String[]> parameterMap){
        Map<String,String> map = new HashMap<>();
        parameterMap.keySet().forEach(s -> {
            String [] v = parameterMap.get(s);
            map.put(s,ArrayUtil.join(v,","));
        });
        return map;
    }
    /**
     * 给日志对象设置注解信息
     */
    private void setSysLogAnnotationInfo(BaseOptLog logOpt,Method method) {
        OptLog anno =method.getAnnotation(OptLog.class);
        // Reached when OptLog is not on the method itself; type and title then stay unset.
        if (anno==null) {
            return ;
        }
        logOpt.setOptType(anno.type());
        String title = anno.title();
        // An empty OptLog title falls back to the ApiOperation value, prefixed with the class's
        // Api value and a slash. For example, Api "部门管理" with operation "删除部门" gives "部门管理/删除部门".
        // With only Api present the result is the Api value plus "/".
        if (StrUtil.isEmpty(title)){
            //获取类上的Api注解
            Api modelAnno = method.getDeclaringClass().getAnnotation(Api.class);
            ApiOperation apiAnno = method.getAnnotation(ApiOperation.class);
            if(apiAnno!=null) {
                title = apiAnno.value();
            }
            if(modelAnno!=null){
                title = modelAnno.value()+"/"+title;
            }
        }
        logOpt.setTitle(title);
    }
}
