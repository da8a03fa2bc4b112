/*
 * Wraps a module list in a Spring application event, so listeners receive it through getModules.
 */
package com.callevex.uframe.web.module.event;

import com.callevex.uframe.web.module.model.Module;

import java.util.List;

import org.springframework.context.ApplicationEvent;

/**
 * 模块加载完成后触发的事件，携带按order排序后的模块列表
 */
public class ModuleLoadedEvent extends ApplicationEvent {

    private final List<Module> modules;

    public ModuleLoadedEvent(Object source, List<Module> modules) {
        super(source);
        // Keeps the caller's own list rather than a copy, so later changes to it reach listeners.
        this.modules = modules;
    }

    public List<Module> getModules() {
        return modules;
    }
}
