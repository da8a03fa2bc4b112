/*
 * A mutable slot that the ring buffer reuses; each publish overwrites log with the next formatted
 * line.
 */
package com.callevex.uframe.web.config.onlinelog.disruptor;

/**
 * 在线日志事件: 一条格式化后的日志
 */
public class OnlineLoggerEvent {

    private String log;

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
