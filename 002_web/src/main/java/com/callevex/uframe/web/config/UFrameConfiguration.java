package com.callevex.uframe.web.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@EnableConfigurationProperties(UFrameProperties.class)
@EnableScheduling
public class UFrameConfiguration {

    private static final Logger log = LoggerFactory.getLogger(UFrameConfiguration.class);

}
