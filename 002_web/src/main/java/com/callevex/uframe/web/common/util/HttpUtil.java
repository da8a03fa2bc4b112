/*
 * Static helpers that read the request Spring binds to the current thread through
 * RequestContextHolder and derive the client IP, browser, OS and IE version from it. Every helper
 * goes through getRequest. With no servlet request bound, each returns null, except IEVersion,
 * which returns -1.
 */
package com.callevex.uframe.web.common.util;

import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.servlet.ServletUtil;
import cn.hutool.http.useragent.UserAgent;
import cn.hutool.http.useragent.UserAgentUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前HTTP请求的工具类
 */
public class HttpUtil {

    /**
     * 获取当前线程的请求
     *
     * @return 请求，不在请求线程中时为null
     */
    public static HttpServletRequest getRequest() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // The instanceof check also rejects null, which is what a thread outside request handling
        // gets.
        if (attributes instanceof ServletRequestAttributes) {
            return ((ServletRequestAttributes) attributes).getRequest();
        }
        return null;
    }

    /**
     * 获取客户端IP，依次读取X-Forwarded-For等代理头，最后为remoteAddr
     *
     * @return IP，不在请求线程中时为null
     */
    public static String getIp() {
        HttpServletRequest request = getRequest();
        if (request == null) {
            return null;
        }
        return ServletUtil.getClientIP(request);
    }

    /**
     * 获取客户端浏览器名称及版本，如"Chrome 120.0.0.0"
     *
     * @return 浏览器，不在请求线程中时为null
     */
    public static String getBrowser() {
        UserAgent userAgent = userAgent();
        if (userAgent == null) {
            return null;
        }
        String name = userAgent.getBrowser().getName();
        // Without a parsed version, only the browser name is returned.
        return StrUtil.isEmpty(userAgent.getVersion()) ? name : name + " " + userAgent.getVersion();
    }

    /**
     * 获取客户端操作系统名称
     *
     * @return 操作系统，不在请求线程中时为null
     */
    public static String getOs() {
        UserAgent userAgent = userAgent();
        if (userAgent == null) {
            return null;
        }
        return userAgent.getOs().getName();
    }

    /**
     * 获取客户端IE浏览器的主版本号
     *
     * @return IE主版本号（如8、11），不是IE时为-1
     */
    public static int IEVersion() {
        HttpServletRequest request = getRequest();
        String ua = request == null ? null : request.getHeader("User-Agent");
        // A missing header counts as not IE, the same as having no request.
        if (StrUtil.isEmpty(ua)) {
            return -1;
        }
        // IE10及以下为"MSIE 10.0"，IE11为"Trident/7.0; rv:11.0"
        String version = ReUtil.get("MSIE (\\d+)", ua, 1);
        // rv: is read only from Trident user agents, because other agents such as Firefox also
        // carry an rv: token. E.g. "Trident/7.0; rv:11.0" gives 11, and a Chrome agent gives -1.
        if (version == null && ua.contains("Trident")) {
            version = ReUtil.get("rv:(\\d+)", ua, 1);
        }
        // The MSIE pattern captures only the major digits, so "MSIE 9.0" yields 9.
        return version == null ? -1 : Integer.parseInt(version);
    }

    private static UserAgent userAgent() {
        HttpServletRequest request = getRequest();
        if (request == null) {
            return null;
        }
        String ua = request.getHeader("User-Agent");
        // An empty or absent header yields null, so getBrowser and getOs return null even inside a
        // request.
        return StrUtil.isEmpty(ua) ? null : UserAgentUtil.parse(ua);
    }
}
