package com.callevex.uframe.web.module.util;

import cn.hutool.core.io.IoUtil;

import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.ibatis.jdbc.ScriptRunner;

/**
 * 执行SQL脚本，由MyBatis的ScriptRunner逐条执行语句（以;结尾）。
 * ScriptRunner每执行完一个脚本就提交，这里让它使用一个忽略commit/rollback的连接代理，
 * 多个脚本因此处于同一事务中，直到调用commitConnection才提交；出错时由调用方回滚连接。
 */
public class SqlScirptRunner {

    private final Connection connection;

    private final ScriptRunner runner;

    public SqlScirptRunner(Connection connection) {
        this.connection = connection;
        Connection deferred = (Connection) Proxy.newProxyInstance(
                Connection.class.getClassLoader(), new Class[]{Connection.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    if (("commit".equals(name) || "rollback".equals(name)) && method.getParameterCount() == 0) {
                        return null;
                    }
                    try {
                        return method.invoke(connection, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                });
        this.runner = new ScriptRunner(deferred);
        // 不把每条语句打印到标准输出，错误仍然以异常抛出
        this.runner.setLogWriter(null);
    }

    /**
     * With true the first failing statement stops the script with a RuntimeSqlException;
     * with false failures are logged and the rest runs.
     */
    public void setStopOnError(boolean stopOnError) {
        runner.setStopOnError(stopOnError);
    }

    /**
     * Runs every statement of the script and closes the reader. autoCommit is set on the
     * connection first; with false nothing is committed until commitConnection.
     */
    public void executeScript(Reader reader, boolean autoCommit) {
        try {
            runner.setAutoCommit(autoCommit);
            runner.runScript(reader);
        } finally {
            IoUtil.close(reader);
        }
    }

    /**
     * Commits what the scripts did, unless the connection is in auto-commit mode.
     */
    public void commitConnection() throws SQLException {
        if (!connection.getAutoCommit()) {
            connection.commit();
        }
    }
}
