/*
 * Binds paging query parameters to a PageRequest controller argument. Spring asks
 * supportsParameter for each handler parameter, and resolveArgument builds the object from the
 * "page", "rows" and "orders" request values. Only positive numbers and non-empty order strings
 * are copied, so anything else keeps PageRequest's own defaults.
 */
package com.callevex.uframe.web.config.mvc.resolver;

import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.uframe.web.common.model.PageRequest;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

public class PageHandlerMethodArgumentResolver implements HandlerMethodArgumentResolver {

    public static final String CURRENT = "page";
    public static final String SIZE = "rows";
    public static final String ORDERS = "orders";

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // Matches a parameter declared as PageRequest or as any supertype of it, so a parameter
        // typed Object would also be resolved here.
        return parameter.getParameterType().isAssignableFrom(PageRequest.class);
    }

    /**
     * 将 request 请求参数解析到PageRequest中
     */
    @Override
    public Object resolveArgument(MethodParameter methodParameter, ModelAndViewContainer modelAndViewContainer, NativeWebRequest nativeWebRequest, WebDataBinderFactory webDataBinderFactory) {
        // Both numbers go through the same positive check below, so a missing, zero or negative
        // value is never set on the page.
        long current = NumberUtil.parseLong(nativeWebRequest.getParameter(CURRENT));
        long size = NumberUtil.parseLong(nativeWebRequest.getParameter(SIZE));
        String orders = nativeWebRequest.getParameter(ORDERS);

        // A new PageRequest is built for every request, so nothing is shared between calls.
        PageRequest page = new PageRequest<>();
        // For example, "page=3&rows=0" sets current to 3 and leaves size at its default.
        if (current > 0) {
            page.setCurrent(current);
        }
        if (size > 0) {
            page.setSize(size);
        }
        // The orders string is passed through unparsed, so its format is for PageRequest to
        // handle.
        if (StrUtil.isNotEmpty(orders)) {
            page.setOrders(orders);
        }
        return page;
    }
}
