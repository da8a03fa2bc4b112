/*
 * Holds the settings under the uframe prefix. Each field gets a default through @Value and can
 * also be bound by prefix through the setters. Other configuration reads the values through the
 * getters, as the Beetl setup does with the CSRF flag.
 */
package com.callevex.uframe.web.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @Description: uframe对应的配置类
 */
@ConfigurationProperties(prefix = "uframe")
public class UFrameProperties{

    // 配置项目名称
    @Value("${uframe.name:uframe}")
    String name;
    // 项目描述
    @Value("${uframe.description:}")
    String description;
    // 项目是否为debug模式
    @Value("${uframe.debug:true}")
    boolean debug = true;
    // 是否为前后端分离
    @Value("${uframe.font-backend:false}")
    boolean fontBackend;
    // 会话最大人数
    @Value("${uframe.max-session:-1}")
    int maxSession;
    // 是否启用CSRF防护
    @Value("${uframe.csrf:true}")
    boolean csrf;
    /**
     * Unlike the fields above, these two placeholders have no default, so startup needs both keys
     * defined.
     */
    @Value("${uframe.csrf-exclude-urls}")
    String csrfExcludedUrls;
    @Value("${uframe.trusted-domain}")
    String trustedDomains;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Debug is on unless configured off; both the initializer and the placeholder default give
     * true.
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * The Beetl setup reads uframe.font-backend and is skipped when it is true.
     */
    public boolean isFontBackend() {
        return fontBackend;
    }

    /**
     * Defaults to -1 when uframe.max-session is unset.
     */
    public int getMaxSession() {
        return maxSession;
    }

    /**
     * This flag is copied into the Beetl shared parameters under the key CSRF.
     */
    public boolean isCsrf() {
        return csrf;
    }

    public String getCsrfExcludedUrls() {
        return csrfExcludedUrls;
    }

    public String getTrustedDomains() {
        return trustedDomains;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setFontBackend(boolean fontBackend) {
        this.fontBackend = fontBackend;
    }

    public void setMaxSession(int maxSession) {
        this.maxSession = maxSession;
    }

    public void setCsrf(boolean csrf) {
        this.csrf = csrf;
    }

    public void setCsrfExcludedUrls(String csrfExcludedUrls) {
        this.csrfExcludedUrls = csrfExcludedUrls;
    }

    public void setTrustedDomains(String trustedDomains) {
        this.trustedDomains = trustedDomains;
    }
}
