/*
 * Streams application log lines to STOMP subscribers. attach builds the layout and a Disruptor
 * whose single handler sends each line to DESTINATION, then starts the appender and adds it to the
 * root logger. append formats an event and offers it to the ring buffer. stop detaches the
 * appender and shuts the Disruptor down. The layout and disruptor fields are shared by these
 * methods and are assigned only in attach.
 */
package com.callevex.uframe.web.config.onlinelog;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import com.callevex.uframe.web.config.onlinelog.disruptor.OnlineLoggerEvent;
import com.callevex.uframe.web.config.onlinelog.disruptor.OnlineLoggerEventFactory;
import com.lmax.disruptor.IgnoreExceptionHandler;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.util.DaemonThreadFactory;

import javax.annotation.PreDestroy;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Component;

/**
 * 在线日志: 应用启动完成后挂到ROOT日志上, 经Disruptor把每行日志推送到STOMP目的地 {@link #DESTINATION}
 * (启动完成前的日志不推送). 日志满时丢弃, 不阻塞记录日志的线程.
 */
@Component
public class OnlineLogAppender extends AppenderBase<ILoggingEvent> {

    /**
     * 在线日志页面订阅的目的地
     */
    public static final String DESTINATION = "/onlineLog/log";

    /**
     * Used on the Disruptor's consumer thread, not on the thread that logs.
     */
    @Autowired
    SimpMessagingTemplate template;

    private Disruptor<OnlineLoggerEvent> disruptor;

    private PatternLayout layout;

    /**
     * append depends on both layout and disruptor, so the appender is added to the root logger
     * only as the last step, after both exist and the appender has started.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void attach() {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        layout = new PatternLayout();
        layout.setContext(loggerContext);
        layout.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{50} - %msg%n");
        layout.start();
        // The ring size must be a power of two. The consumer thread is a daemon, so it does not
        // keep the JVM alive.
        disruptor = new Disruptor<>(new OnlineLoggerEventFactory(), 1024, DaemonThreadFactory.INSTANCE);
        // 推送失败时忽略该条, 处理线程继续运行
        disruptor.setDefaultExceptionHandler(new IgnoreExceptionHandler());
        // A single handler, so lines are sent one at a time, in sequence order, on one thread.
        disruptor.handleEventsWith((event, sequence, endOfBatch) -> template.convertAndSend(DESTINATION, event.getLog()));
        disruptor.start();
        setName("ONLINE_LOG");
        setContext(loggerContext);
        // AppenderBase passes events to append only while the appender is started; before this
        // call they are dropped.
        start();
        loggerContext.getLogger(Logger.ROOT_LOGGER_NAME).addAppender(this);
    }

    @Override
    protected void append(ILoggingEvent event) {
        // 推送消息本身产生的日志不再推送, 以免循环
        String name = event.getLoggerName();
        // The prefixes cover the messaging, Spring WebSocket and Tomcat WebSocket packages that
        // the send path runs through.
        if (name.startsWith("org.springframework.messaging") || name.startsWith("org.springframework.web.socket")
                || name.startsWith("org.apache.tomcat.websocket")) {
            return;
        }
        String line = layout.doLayout(event);
        // tryPublishEvent returns false instead of waiting when all 1024 slots are taken. The line
        // is formatted before publishing, so the slot only stores a finished string.
        disruptor.getRingBuffer().tryPublishEvent((e, sequence) -> e.setLog(line));
    }

    @PreDestroy
    @Override
    public void stop() {
        // stop can be called when attach never ran, which leaves disruptor null and nothing
        // attached.
        if (disruptor == null) {
            return;
        }
        ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger(Logger.ROOT_LOGGER_NAME).detachAppender(this);
        // The appender is detached and stopped before shutdown, so no new lines are published
        // while the ring drains.
        super.stop();
        disruptor.shutdown();
    }
}
