/*
 * Logs the execution time of each SQL statement through the MyBatis plugin mechanism. It wraps the
 * query, update and batch calls of StatementHandler and writes one info line per call with the
 * elapsed milliseconds and the statement text.
 */
package com.callevex.uframe.web.config.mybatisplus.interceptor;

import cn.hutool.core.util.StrUtil;

import java.sql.Statement;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQL执行性能拦截器，记录每条语句的SQL和耗时（仅在uframe.debug=true时注册）
 */
@Intercepts({
        // Each signature must match the interface method's exact parameter types, or MyBatis
        // cannot find the method when the plugin is installed.
        @Signature(type = StatementHandler.class, method = "query", args = {Statement.class, ResultHandler.class}),
        @Signature(type = StatementHandler.class, method = "update", args = {Statement.class}),
        @Signature(type = StatementHandler.class, method = "batch", args = {Statement.class})
})
public class PerformanceInterceptor implements Interceptor {
    private static final Logger log = LoggerFactory.getLogger(PerformanceInterceptor.class);

    /**
     * The time is measured around the execution only, so it excludes preparing the statement.
     * The SQL is logged with its whitespace collapsed, even when the statement fails.
     */
    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        StatementHandler handler = (StatementHandler) invocation.getTarget();
        // Wall-clock milliseconds, so statements that take under 1 ms log as 0.
        long start = System.currentTimeMillis();
        try {
            return invocation.proceed();
        } finally {
            long cost = System.currentTimeMillis() - start;
            // getBoundSql gives the SQL with ? placeholders, not the parameter values. For
            // example, "select *\n  from t where id = ?" logs as "select * from t where id = ?".
            String sql = StrUtil.trim(handler.getBoundSql().getSql().replaceAll("\\s+", " "));
            log.info("Time: {} ms - SQL: {}", cost, sql);
        }
    }
}
