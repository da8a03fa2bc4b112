/*
 * Holds one module's definition: name, code, sort order and description, plus lists of parameters,
 * menu tree, versions and whitelisted module codes, and a resource URL. An instance is filled
 * either from a UFrameModule annotation or directly through the setters. Each setter returns this,
 * so calls can be chained. sameToDb compares the identifying text fields with a stored BaseModule
 * row.
 */
package com.callevex.uframe.web.module.model;

import com.callevex.uframe.web.module.anno.UFrameModule;
import com.callevex.uframe.web.module.entity.BaseModule;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Module对象，用于定义模块的信息，包含模块的所有版本信息，
 * 模块的所有菜单信息，模块的所有配置参数信息。
 */
public class Module implements Serializable {
    // 模块名称
    private String name;
    // 模块代码, 包.类名作为代码
    private String code;
    // 显示排序号
    private int order = Integer.MAX_VALUE;
    // 模块的描述
    private String description;
    // 当前模块的参数
    private List<ModuleParam> params = new ArrayList<>();
    // 定义的菜单树形结构
    private List<ModuleMenu> menus = new ArrayList<>();
    // 模块的所有版本信息
    private List<ModuleVersion> versions = new ArrayList<>();
    // 与其他模块的关系(先只定义白名单)，使用模块代码(包.类名)
    private List<String> whitelist = new ArrayList<>();
    // 模块的资源路径
    private URL baseUrl;

    // 根据参数构建模块定义
    public Module(String name, String code, int order) {
        this.name = name;
        this.code = code;
        this.order = order;
    }

    /**
     * Takes the name from the annotation's value() and the code and order from the matching
     * members; the description and the lists keep their defaults.
     */
    public Module(UFrameModule annotation) {
        this.name = annotation.value();
        this.code = annotation.code();
        this.order = annotation.order();
    }

    /**
     * Leaves order at Integer.MAX_VALUE, and name, code and description null, until the setters
     * fill them.
     */
    public Module() {
    }

    /**
     * Only code, name and description are compared, and order, lists and baseUrl are ignored, so a
     * change in those alone still counts as the same. All three must be non-null here because
     * equals is called on them.
     */
    public boolean sameToDb(BaseModule dbData) {
        return code.equals(dbData.getCode()) &&
                name.equals(dbData.getName()) &&
                description.equals(dbData.getDescription());
    }
    public Module setName(String name) {
        this.name = name;
        return this;
    }

    public Module setCode(String code) {
        this.code = code;
        return this;
    }

    public Module setOrder(int order) {
        this.order = order;
        return this;
    }

    public Module setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Each list setter stores the given reference as is and replaces the empty default list;
     * passing null makes the matching getter return null.
     */
    public Module setParams(List<ModuleParam> params) {
        this.params = params;
        return this;
    }

    public Module setMenus(List<ModuleMenu> menus) {
        this.menus = menus;
        return this;
    }

    public Module setVersions(List<ModuleVersion> versions) {
        this.versions = versions;
        return this;
    }

    public Module setWhitelist(List<String> whitelist) {
        this.whitelist = whitelist;
        return this;
    }

    public Module setBaseUrl(URL baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    // 获取模块名称
    public String getName() {
        return name;
    }

    // 获取代码
    public String getCode() {
        return code;
    }

    // 获取排序号
    public int getOrder() {
        return order;
    }

    // 获取模块的描述
    public String getDescription() {
        return description;
    }

    // 获取定义的参数信息
    public List<ModuleParam> getParams() {
        return params;
    }

    // 获取定义的菜单树形结构
    public List<ModuleMenu> getMenus() {
        return menus;
    }

    // 获取模块的所有版本信息
    public List<ModuleVersion> getVersions() {
        return versions;
    }

    // 与其他模块的关系(先只定义白名单)，使用模块代码(包.类名)
    public List<String> getWhitelist() {
        return whitelist;
    }

    /**
     * May be null, because no constructor sets the resource URL and only setBaseUrl does.
     */
    public URL getBaseUrl() {
        return baseUrl;
    }
}
