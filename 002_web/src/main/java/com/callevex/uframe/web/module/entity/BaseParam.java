/*
 * Maps one row of the base_param table: one parameter of a module, with its code, type, current
 * value and defined default. ModuleParam.sameToDb compares a module definition with such a row
 * field by field, and it leaves the stored value out of that check. Unlike BaseModule, the setters
 * here return void and cannot be chained.
 */
package com.callevex.uframe.web.module.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.uframe.web.common.entity.BaseEntity;
import com.callevex.uframe.web.module.enums.Embed;
import com.callevex.uframe.web.module.model.ParamType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * 系统参数，value为当前值（字符串形式），defaultValue为模块定义的默认值
 */
@ApiModel("系统参数")
@TableName("base_param")
public class BaseParam extends BaseEntity implements Serializable {

    @ApiModelProperty("主键")
    @TableId
    private Long id;

    /**
     * Together with code, this names which module the parameter belongs to; sameToDb compares
     * neither field.
     */
    @ApiModelProperty("所属模块编码")
    private String moduleCode;

    @ApiModelProperty("参数名称")
    private String name;

    @ApiModelProperty("参数编码")
    private String code;

    /**
     * ModuleParam.sameToDb compares this by identity with the definition's ParamType.
     */
    @ApiModelProperty("参数类型")
    private ParamType paramType;

    /**
     * sameToDb leaves this field out, so a row whose value differs from defaultValue still matches
     * its definition, e.g. default "10" and value "20".
     */
    @ApiModelProperty("参数值")
    private String value;

    @ApiModelProperty("默认值")
    private String defaultValue;

    @ApiModelProperty("是否内置")
    private Embed embed;

    @ApiModelProperty("参数描述")
    private String description;

    public void setId(Long id) {
        this.id = id;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setParamType(ParamType paramType) {
        this.paramType = paramType;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setEmbed(Embed embed) {
        this.embed = embed;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public ParamType getParamType() {
        return paramType;
    }

    public String getValue() {
        return value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public Embed getEmbed() {
        return embed;
    }

    public String getDescription() {
        return description;
    }
}
