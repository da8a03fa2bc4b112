/*
 * Spring component that receives each ModuleLoadedEvent published in the context and only logs the
 * event's runtime simple class name to the console.
 */
package com.callevex.uframe.web.module.listener;

import cn.hutool.core.lang.Console;

import com.callevex.uframe.web.module.event.ModuleLoadedEvent;

import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

@Component
public class ModuleLoadedListener implements ApplicationListener<ModuleLoadedEvent> {

    @Override
    public void onApplicationEvent(ModuleLoadedEvent event) {
        Console.log("consume [{}]", event.getClass().getSimpleName());

    }
}
