/*
 * Builds the UFrameModuleManager bean from the application context, the UFrame properties and the
 * DataSource. Spring then calls the bean's init method once it is created.
 */
package com.callevex.uframe.web.module;

import com.callevex.uframe.web.config.UFrameProperties;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class UFrameModuleConfiguration {

    @Autowired
    DataSource dataSource;

    @Autowired
    UFrameProperties uFrameProperties;

    @Bean(initMethod = "init")
    public UFrameModuleManager frameModuleManager(
            ConfigurableApplicationContext configurableApplicationContext) {
        // Field injection of dataSource and uFrameProperties is done before this bean method runs,
        // so both are set when they are passed to the constructor.
        return new UFrameModuleManager(configurableApplicationContext, uFrameProperties, dataSource);
    }
}
