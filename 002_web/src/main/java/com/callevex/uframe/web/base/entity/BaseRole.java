/*
 * Role entity in base_role, extending BaseEntity and described for Swagger. It holds the role's
 * organization, code, name, function type and remark. BaseRolePermService.roleMenuList compares
 * roleType with FunctionType names under permission mutex, so the value must match a constant's
 * name exactly, case included.
 */
package com.callevex.uframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.uframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * 角色, 归属于一个组织机构
 */
@ApiModel(value = "角色")
@TableName("base_role")
public class BaseRole extends BaseEntity implements Serializable {

    @ApiModelProperty(value = "主键")
    @TableId
    private Long id;

    /**
     * orgId refers to an organization by id; nothing here checks that the organization exists.
     */
    @ApiModelProperty(value = "组织机构ID")
    private Long orgId;

    /**
     * Uniqueness of code is not enforced in this class.
     */
    @ApiModelProperty(value = "角色编码")
    private String code;

    @ApiModelProperty(value = "角色名称")
    private String name;

    /**
     * 取值为 FunctionType 的名称; 权限互斥(PERMISSION_MUTEX)时角色只能分配该类型及 COMMON 的菜单
     */
    @ApiModelProperty(value = "角色类型", notes = "功能类型: BIZ、AUDIT、SYS_MGR、SECURITY")
    private String roleType;

    @ApiModelProperty(value = "备注")
    private String remark;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null or unknown roleType matches no FunctionType, so under mutex such a role sees only
     * COMMON menus.
     */
    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
