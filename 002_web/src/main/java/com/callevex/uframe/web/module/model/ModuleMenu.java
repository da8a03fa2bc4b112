/*
 * Plain holder for one menu of a module definition, nested through children into a tree; it
 * carries no database id or parent code, so the nesting alone gives the hierarchy.
 */
package com.callevex.uframe.web.module.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 模块定义的菜单，children为下级菜单；type为FunctionType的名称，为空时由编码推断
 */
public class ModuleMenu implements Serializable {

    private String code;

    private String name;

    private String url;

    private String type;

    /**
     * Starts as an empty list, so a menu with no children needs no null check unless setChildren
     * passes null.
     */
    private List<ModuleMenu> children = new ArrayList<>();

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setChildren(List<ModuleMenu> children) {
        this.children = children;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public List<ModuleMenu> getChildren() {
        return children;
    }
}
