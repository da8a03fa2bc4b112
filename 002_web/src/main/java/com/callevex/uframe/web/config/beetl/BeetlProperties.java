/*
 * Holds Beetl template settings that Spring Boot binds from beetl.* keys through the setters. The
 * defaults apply whenever a key is absent.
 */
package com.callevex.uframe.web.config.beetl;

import java.util.Properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Beetl配置，对应配置文件中的beetl.*
 */
@ConfigurationProperties(prefix = "beetl")
public class BeetlProperties {

    /**
     * 模板在classpath中的根目录
     */
    private String prefix = "templates";

    /**
     * 模板文件后缀，视图名以它结尾时由Beetl渲染
     */
    private String suffix = "html";

    /**
     * 传给Beetl的配置项（beetl.properties中的键），例如DELIMITER_STATEMENT_START
     */
    private Properties properties = new Properties();

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Keys written as beetl.properties.NAME bind into this map under NAME, replacing the empty
     * default.
     */
    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public Properties getProperties() {
        return properties;
    }
}
