/*
 * Link row between a role and a user in base_role_user, without BaseEntity's fields. Besides
 * roleId and userId, it carries display fields for a user listing: user name, full name, account
 * number, and organization and department names.
 */
package com.callevex.uframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * 角色与用户关联
 * 删除为物理删除(BaseMenuMapper 及未分配用户的查询不看 deleted)
 */
@ApiModel(value = "角色用户")
@TableName("base_role_user")
public class BaseRoleUser implements Serializable {

    @ApiModelProperty(value = "主键")
    @TableId
    private Long id;

    @ApiModelProperty(value = "角色ID")
    private Long roleId;

    @ApiModelProperty(value = "用户ID")
    private Long userId;

    /**
     * 以下字段不是列, 由联表查询 selectAs 填充
     */
    private transient String userName;

    /**
     * Being transient, these fields also drop out of Java serialization, so a deserialized copy
     * has all five as null. Only a join that selects values into these names fills them.
     */
    private transient String fullName;

    private transient String accountNo;

    private transient String orgName;

    private transient String deptName;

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

    /**
     * userId is the only real link to the user; the display fields are not kept in step with it.
     */
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
}
