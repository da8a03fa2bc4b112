/*
 * Contract a module implements to describe itself: a description, a tree of menus, its
 * configuration parameters and every version it has.
 */
package com.callevex.uframe.web.module.interfaces;

import com.callevex.uframe.web.module.model.ModuleMenu;
import com.callevex.uframe.web.module.model.ModuleParam;
import com.callevex.uframe.web.module.model.ModuleVersion;

import java.util.List;

/**
 * The interface has no default methods, so an implementation must supply all four values itself.
 */
public interface IUFrameModule {
    /**
     * 模块说明
     * @return
     */
    String description();

    /**
     * 定义的菜单列表，同一模块的菜单使用树形结构定义
     * @return
     */
    List<ModuleMenu> menus();

    /**
     * 定义的配置参数
     * @return
     */
    List<ModuleParam> params();

    /**
     * 模块的所有版本信息
     * @return
     */
    List<ModuleVersion> versions();
}
