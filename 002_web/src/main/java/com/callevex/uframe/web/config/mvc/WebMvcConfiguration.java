/*
 * Adds two argument resolvers to Spring MVC, so controller methods can declare a page request or
 * the current LoginUser as plain parameters.
 */
package com.callevex.uframe.web.config.mvc;

import com.callevex.uframe.web.config.mvc.resolver.LoginUserHandlerMethodArgumentResolver;
import com.callevex.uframe.web.config.mvc.resolver.PageHandlerMethodArgumentResolver;

import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * MVC配置：注册分页参数（PageRequest）与当前登录用户（LoginUser）的参数解析器
 */
@Configuration
public class WebMvcConfiguration implements WebMvcConfigurer {

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
        // Resolvers added through WebMvcConfigurer come after Spring's built-in ones, so these
        // only get parameters that none of those claimed.
        resolvers.add(new PageHandlerMethodArgumentResolver());
        resolvers.add(new LoginUserHandlerMethodArgumentResolver());
    }
}
