/*
 * Supplies the current LoginUser to controller parameters of that type. It takes the user from the
 * security context through SecurityUtil, not from the request itself.
 */
package com.callevex.uframe.web.config.mvc.resolver;

import com.callevex.uframe.web.common.util.SecurityUtil;
import com.callevex.uframe.web.config.security.LoginUser;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * 为LoginUser类型的处理方法参数注入当前登录用户，未登录时为null
 */
public class LoginUserHandlerMethodArgumentResolver implements HandlerMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // Matches parameters declared as LoginUser or any subclass of it. A parameter typed as
        // Object or UserDetails does not match.
        return LoginUser.class.isAssignableFrom(parameter.getParameterType());
    }

    @Override
    public Object resolveArgument(MethodParameter methodParameter, ModelAndViewContainer modelAndViewContainer, NativeWebRequest nativeWebRequest, WebDataBinderFactory webDataBinderFactory) {
        return SecurityUtil.getLoginUser();
    }
}
