/*
 * Wraps each incoming request in RepeatReadableHttpServletRequestWrapper before passing it down
 * the chain. Later filters and handlers then get the wrapper instead of the original request.
 */
package com.callevex.uframe.web.config.mvc.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepeatReadableHttpServletRequestFilter implements Filter {
    private static final Logger log = LoggerFactory.getLogger(RepeatReadableHttpServletRequestFilter.class);

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        log.info("RepeatReadableHttpServletRequestFilter初始化...");

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // The cast assumes an HTTP request; any other ServletRequest throws ClassCastException
        // here.
        ServletRequest requestWrapper = new RepeatReadableHttpServletRequestWrapper((HttpServletRequest) request);
        //获取请求中的流如何，将取出来的字符串，再次转换成流，然后把它放入到新request对象中。
        // 在chain.doFiler方法中传递新的request对象
        chain.doFilter(requestWrapper, response);
    }

    @Override
    public void destroy() {
        log.info("RepeatReadableHttpServletRequestFilter销毁...");
    }
}
