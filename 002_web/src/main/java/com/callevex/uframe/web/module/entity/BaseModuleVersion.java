/*
 * Maps one row of the base_module_version table, pairing a module code and a version string with
 * that version's script location and its run state. A record can be filled in one chain, e.g. new
 * BaseModuleVersion().setModuleCode(c).setVersion(v).setExecuted(s).
 */
package com.callevex.uframe.web.module.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.uframe.web.common.entity.BaseEntity;
import com.callevex.uframe.web.module.enums.ScriptExecuted;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * 模块版本，记录每个版本脚本的执行状态；setter返回this以便链式调用
 */
@ApiModel("模块版本")
@TableName("base_module_version")
public class BaseModuleVersion extends BaseEntity implements Serializable {

    @ApiModelProperty("主键")
    @TableId
    private Long id;

    /**
     * Module code string that matches BaseModule.code by value; this class declares no link
     * between the two.
     */
    @ApiModelProperty("模块编码")
    private String moduleCode;

    /**
     * Plain text; this class neither parses nor compares versions, so any ordering is up to the
     * caller.
     */
    @ApiModelProperty("版本")
    private String version;

    @ApiModelProperty("版本描述")
    private String description;

    @ApiModelProperty("脚本地址")
    private String scriptUrl;

    /**
     * ScriptExecuted value recording whether this version's script ran; it is null until set.
     */
    @ApiModelProperty("脚本执行状态")
    private ScriptExecuted executed;

    public BaseModuleVersion setId(Long id) {
        this.id = id;
        return this;
    }

    public BaseModuleVersion setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
        return this;
    }

    public BaseModuleVersion setVersion(String version) {
        this.version = version;
        return this;
    }

    public BaseModuleVersion setDescription(String description) {
        this.description = description;
        return this;
    }

    public BaseModuleVersion setScriptUrl(String scriptUrl) {
        this.scriptUrl = scriptUrl;
        return this;
    }

    public BaseModuleVersion setExecuted(ScriptExecuted executed) {
        this.executed = executed;
        return this;
    }

    public Long getId() {
        return id;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getScriptUrl() {
        return scriptUrl;
    }

    public ScriptExecuted getExecuted() {
        return executed;
    }
}
