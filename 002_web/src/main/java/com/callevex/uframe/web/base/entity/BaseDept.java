/*
 * Department record for table base_dept that also serves as an ITreeNode. For tree building it is
 * linked through codes: id() gives the department code and pid() gives pcode, not the numeric
 * primary key. A department therefore hangs under the one whose code equals its pcode. The
 * children and text fields are transient, so they are not Java-serialized and are not mapped as
 * columns by MyBatis-Plus.
 */
package com.callevex.uframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.uframe.common.interfaces.ITreeNode;
import com.callevex.uframe.web.common.entity.BaseEntity;
import com.callevex.uframe.web.module.enums.Enabled;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ApiModel(value = "部门")
@TableName("base_dept")
public class BaseDept extends BaseEntity implements ITreeNode<BaseDept>, Serializable {

    @ApiModelProperty(value = "主键", position = 1)
    @TableId
    private Long id;

    @ApiModelProperty(value = "上级部门", notes = "顶级部门pcode为0")
    private String pcode = "0";

    @ApiModelProperty(value = "组织机构ID", position = 3)
    private Long orgId;

    @ApiModelProperty(value = "部门编码", position = 4)
    private String code;

    @ApiModelProperty(value = "名称", notes = "简称", position = 5)
    private String name;

    @ApiModelProperty(value = "全名", notes = "全称", position = 6)
    private String fullName;

    @ApiModelProperty(value = "是否启用", position = 7)
    private Enabled enabled = Enabled.Y;

    @ApiModelProperty(value = "排序", position = 8)
    private String orderNo;

    /**
     * Stays null until addChild or setChildren is called, so leaf nodes return null from
     * getChildren, not an empty list.
     */
    private transient List<BaseDept> children;

    private transient String text;

    @Override
    public Object id() {
        return code;
    }

    @Override
    public Object pid() {
        return pcode;
    }


    @Override
    public void addChild(BaseDept node) {
        if(children == null) {
            children = new ArrayList<>();
        }
        children.add(node);
    }

    /**
     * Returns name as the display label; the value stored by setText is not read here.
     */
    public String getText(){
        return name;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setEnabled(Enabled enabled) {
        this.enabled = enabled;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setChildren(List<BaseDept> children) {
        this.children = children;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getId() {
        return id;
    }

    public String getPcode() {
        return pcode;
    }

    public Long getOrgId() {
        return orgId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public Enabled getEnabled() {
        return enabled;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public List<BaseDept> getChildren() {
        return children;
    }
}
