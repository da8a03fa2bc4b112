/*
 * Maps one row of the base_module table: a database id plus a module's code, name and description.
 * Nothing here checks the values; setters accept null and overwrite without comparison.
 */
package com.callevex.uframe.web.module.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.uframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * 系统模块，模块按code与定义匹配；setter返回this以便链式调用
 */
@ApiModel("系统模块")
@TableName("base_module")
public class BaseModule extends BaseEntity implements Serializable {

    @ApiModelProperty("主键")
    @TableId
    private Long id;

    /**
     * The code, not the numeric id, is the module's key for matching; BaseModuleVersion and
     * BaseParam hold a module code string as well.
     */
    @ApiModelProperty("模块编码")
    private String code;

    @ApiModelProperty("模块名称")
    private String name;

    @ApiModelProperty("模块描述")
    private String description;

    public BaseModule setId(Long id) {
        this.id = id;
        return this;
    }

    public BaseModule setCode(String code) {
        this.code = code;
        return this;
    }

    public BaseModule setName(String name) {
        this.name = name;
        return this;
    }

    public BaseModule setDescription(String description) {
        this.description = description;
        return this;
    }

    public Long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
