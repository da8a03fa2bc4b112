/*
 * Gives the application context to ApplicationContextUtil as soon as Spring Boot prepares it,
 * before bean definitions are loaded.
 */
package com.callevex.uframe.web.config.listener;

import com.callevex.uframe.common.util.ApplicationContextUtil;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringApplicationRunListener;
import org.springframework.context.ConfigurableApplicationContext;

public class ApplicationRunListener implements SpringApplicationRunListener {
    /**
     * Spring Boot creates run listeners by reflection with this (SpringApplication, String[])
     * signature, so the constructor must stay even though it is empty.
     */
    public ApplicationRunListener(SpringApplication application, String[] args) {

    }
    @Override
    public void contextPrepared(ConfigurableApplicationContext context) {
        ApplicationContextUtil.setApplicationContext(context);
    }
}
