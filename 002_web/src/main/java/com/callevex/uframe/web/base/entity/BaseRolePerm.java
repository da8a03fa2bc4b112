/*
 * Link row between a role and one menu, stored in base_role_perm. It does not extend BaseEntity,
 * so it has none of that class's fields. BaseRolePermService.saveRoleMenus builds these rows from
 * the selected menus.
 */
package com.callevex.uframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * 角色与权限(菜单)关联
 * 关联行随角色权限的保存整体重写, 删除为物理删除(BaseMenuMapper 的查询不看 deleted)
 */
@ApiModel(value = "角色权限")
@TableName("base_role_perm")
public class BaseRolePerm implements Serializable {

    @ApiModelProperty(value = "主键")
    @TableId
    private Long id;

    @ApiModelProperty(value = "角色ID")
    private Long roleId;

    @ApiModelProperty(value = "权限ID", notes = "菜单ID")
    private Long permId;

    /**
     * permCode is copied from the menu's code when the row is saved, so it does not follow later
     * changes to that menu.
     */
    @ApiModelProperty(value = "权限编码", notes = "菜单编码")
    private String permCode;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Long getPermId() {
        return permId;
    }

    public void setPermId(Long permId) {
        this.permId = permId;
    }

    public String getPermCode() {
        return permCode;
    }

    public void setPermCode(String permCode) {
        this.permCode = permCode;
    }
}
