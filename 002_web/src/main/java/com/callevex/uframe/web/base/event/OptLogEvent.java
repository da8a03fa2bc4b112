/*
 * Spring application event whose source object carries one operation-log record to listeners.
 */
package com.callevex.uframe.web.base.event;

import org.springframework.context.ApplicationEvent;

/**
 * @ClassName OptLogEvent
 * @Description 操作日志事件
 **/
public class OptLogEvent extends ApplicationEvent {
    public OptLogEvent(Object source) {
        super(source);
    }
}
