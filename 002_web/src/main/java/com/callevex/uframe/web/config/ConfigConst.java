/*
 * Holds the bean name under which the asynchronous log thread pool is registered.
 */
package com.callevex.uframe.web.config;

public class ConfigConst {
    /**
     * 日志插入线程池
     */
    public static final String ASYNC_LOG_EXECUTOR_NAME = "asyncLogExecutor";
}
