/*
 * Turns on scheduling, async methods, caching and binding of UFrameProperties, and defines the
 * bounded thread pool registered under the name from ConfigConst.
 */
package com.callevex.uframe.web.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
@EnableConfigurationProperties(UFrameProperties.class)
@EnableScheduling
@EnableAsync
@EnableCaching
public class UFrameConfiguration {

    private static final Logger log = LoggerFactory.getLogger(UFrameConfiguration.class);

    /**
     * 日志异步插入线程池
     */
    @Bean(name = ConfigConst.ASYNC_LOG_EXECUTOR_NAME)
    public ThreadPoolTaskExecutor asyncLogExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Two threads run tasks until 1000 are queued, and only then can it grow to four; past
        // that, the executor rejects new tasks.
        executor.setCorePoolSize(2);
        executor.setMaxPoolSize(4);
        executor.setQueueCapacity(1000);
        executor.setThreadNamePrefix("async-log-");
        // On shutdown, queued log tasks are allowed to finish instead of being dropped.
        executor.setWaitForTasksToCompleteOnShutdown(true);
        return executor;
    }

}
