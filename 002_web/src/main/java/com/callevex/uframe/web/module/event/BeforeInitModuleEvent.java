/*
 * Spring application event that carries only its source object and adds no payload of its own.
 */
package com.callevex.uframe.web.module.event;

import org.springframework.context.ApplicationEvent;

/**
 * 加载模块前触发的事件
 */
public class BeforeInitModuleEvent extends ApplicationEvent {
    public BeforeInitModuleEvent(Object source) {
        super(source);
    }
}
