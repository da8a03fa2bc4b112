/*
 * Sets up Beetl templating for server-rendered pages when uframe.font-backend is false or unset
 * and Spring MVC is on the classpath. The first bean builds a GroupTemplate that loads templates
 * from the classpath under the configured prefix. It exposes the module manager's parameters, plus
 * the CSRF flag, to every template under one shared variable name. The second bean resolves views
 * whose names end in the configured suffix through that template group, ahead of other resolvers.
 */
package com.callevex.uframe.web.config.beetl;

import cn.hutool.core.map.MapUtil;

import com.callevex.uframe.web.config.UFrameProperties;
import com.callevex.uframe.web.module.UFrameModuleManager;

import java.util.Map;

import javax.servlet.Servlet;

import org.beetl.core.GroupTemplate;
import org.beetl.core.resource.ClasspathResourceLoader;
import org.beetl.ext.spring.BeetlGroupUtilConfiguration;
import org.beetl.ext.spring.BeetlSpringViewResolver;
import org.beetl.ext.web.WebErrorHandler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * @Description: uframe beetl配置
 */
@Configuration
@ConditionalOnProperty(name = "uframe.font-backend", havingValue = "false", matchIfMissing = true)
@ConditionalOnClass({Servlet.class, DispatcherServlet.class, WebMvcConfigurer.class})
@EnableConfigurationProperties({UFrameProperties.class, BeetlProperties.class})
public class BeetlConfiguration {

    @Autowired
    private BeetlProperties beetlProperties;

    @Autowired
    private UFrameModuleManager moduleManager;

    @Autowired
    private UFrameProperties uFrameProperties;

    @Bean(name = "beetlConfig")
    public BeetlGroupUtilConfiguration getBeetlGroupUtilConfiguration() {
        BeetlGroupUtilConfiguration beetlGroupUtilConfiguration = new BeetlGroupUtilConfiguration();
        // The thread's context loader is preferred and this class's loader is used when a thread
        // has none; the same loader is given to both the resource loader and the group template.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = BeetlConfiguration.class.getClassLoader();
        }
        // The properties and the resource loader must be set before init(), which builds the
        // GroupTemplate from them.
        beetlGroupUtilConfiguration.setConfigProperties(beetlProperties.getProperties());
        //读取文件
        ClasspathResourceLoader resourceLoader = new ClasspathResourceLoader(loader, beetlProperties.getPrefix());
        beetlGroupUtilConfiguration.setResourceLoader(resourceLoader);
        beetlGroupUtilConfiguration.init();
        beetlGroupUtilConfiguration.getGroupTemplate().setClassLoader(loader);
        // The group template is read only after init() has created it.
        GroupTemplate groupTemplate = beetlGroupUtilConfiguration.getGroupTemplate();
        //获取其他模块的静态变量
        Map<String, Object> sharedVars = MapUtil.newHashMap();
        Map<String, Object> paramsMap = moduleManager.getParamsMap();
        //加入csrf开关
        paramsMap.put("CSRF",uFrameProperties.isCsrf());
        // All parameters reach templates as one shared variable whose name comes from the module
        // manager, so a template reads the flag as CSRF under that name.
        sharedVars.put(moduleManager.getBeetlParamsName(), paramsMap);
        groupTemplate.setSharedVars(sharedVars);
        groupTemplate.setErrorHandler(new WebErrorHandler());
        return beetlGroupUtilConfiguration;
    }

    @Bean(name = "beetlViewResolver")
    public BeetlSpringViewResolver getBeetlSpringViewResolver(
            @Qualifier("beetlConfig") BeetlGroupUtilConfiguration beetlGroupUtilConfiguration) {
        BeetlSpringViewResolver beetlSpringViewResolver = new BeetlSpringViewResolver();
        beetlSpringViewResolver.setContentType("text/html;charset=UTF-8");
        // With suffix html, the patterns are "*.html" and "*.html#*"; the second matches names
        // that carry a fragment after '#'.
        beetlSpringViewResolver
                .setViewNames(new String[]{"*." + beetlProperties.getSuffix(), "*." + beetlProperties.getSuffix() + "#*"});
        // Order 0 makes this resolver be tried before resolvers with higher order values.
        beetlSpringViewResolver.setOrder(0);
        beetlSpringViewResolver.setConfig(beetlGroupUtilConfiguration);
        return beetlSpringViewResolver;
    }
}
