/*
 * Exposes the Quartz Scheduler built by Spring's SchedulerFactoryBean.
 */
package com.callevex.uframe.web.config.job;

import org.quartz.Scheduler;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

/**
 * @Description: 定时任务配置类
 */
@Configuration
public class ScheduleConfig {
    @Bean
    public Scheduler scheduler(SchedulerFactoryBean factoryBean){
        // The scheduler starts thirty seconds after the application context is ready, not at once.
        factoryBean.setStartupDelay(30);
        return factoryBean.getScheduler();
    }
}
