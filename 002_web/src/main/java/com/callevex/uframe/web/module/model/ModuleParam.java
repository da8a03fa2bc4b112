/*
 * Holds one parameter of a module definition; sameToDb lets a caller decide whether a stored
 * BaseParam row already matches that definition.
 */
package com.callevex.uframe.web.module.model;

import cn.hutool.core.util.StrUtil;

import com.callevex.uframe.web.module.entity.BaseParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 模块定义的参数，options为SELECT类型参数的可选项
 */
public class ModuleParam implements Serializable {

    private String name;

    private String code;

    private ParamType type;

    /**
     * Kept as text whatever the type, like BaseParam.defaultValue.
     */
    private String defaultValue;

    private String description;

    /**
     * Empty by default; setOptions may replace it with null, and sameToDb never looks at it.
     */
    private List<Option> options = new ArrayList<>();

    /**
     * Compares the fields that syncParams copies to the stored row: name, type, default value and
     * description. Nulls compare equal to nulls.
     */
    public boolean sameToDb(BaseParam dbData) {
        // A null dbData throws NullPointerException. type uses ==, which is identity for enum
        // constants. code, options and the stored value are not compared, so a row that differs
        // only in value, e.g. "20" against default "10", still returns true.
        return StrUtil.equals(name, dbData.getName()) &&
                type == dbData.getParamType() &&
                StrUtil.equals(defaultValue, dbData.getDefaultValue()) &&
                StrUtil.equals(description, dbData.getDescription());
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setType(ParamType type) {
        this.type = type;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public ParamType getType() {
        return type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDescription() {
        return description;
    }

    public List<Option> getOptions() {
        return options;
    }
}
