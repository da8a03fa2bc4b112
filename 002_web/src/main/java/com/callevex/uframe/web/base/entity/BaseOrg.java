/*
 * Organization record for table base_org that also acts as an ITreeNode. As with departments, tree
 * links use the code (id()) and pcode (pid()), not the numeric primary key. The children and text
 * fields are transient helpers for building and showing the tree, not table columns. Departments
 * point to an organization through their orgId.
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

@ApiModel(value = "组织机构")
@TableName("base_org")
public class BaseOrg extends BaseEntity implements ITreeNode<BaseOrg>, Serializable {

    @ApiModelProperty(value = "主键")
    @TableId
    private Long id;

    /**
     * Has no default, unlike BaseDept's "0", so an organization saved without a pcode has a null
     * pid() and does not carry the "0" top-level marker.
     */
    @ApiModelProperty(value = "上级组织机构编码", notes = "顶级组织机构的pcode为0")
    private String pcode;

    @ApiModelProperty(value = "编码")
    private String code;

    @ApiModelProperty(value = "名称", notes = "简称")
    private String name;

    @ApiModelProperty(value = "全名", notes = "全称")
    private String fullName;

    /**
     * New organizations start enabled.
     */
    @ApiModelProperty(value = "是否启用")
    private Enabled enabled = Enabled.Y;

    /**
     * A String, so text ordering puts "10" before "9".
     */
    @ApiModelProperty(value = "排序")
    private String orderNo;

    /**
     * Null until a child is added or set; callers of getChildren must handle null for leaves.
     */
    private transient List<BaseOrg> children;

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
    public void addChild(BaseOrg node) {
        if(children == null) {
            children = new ArrayList<>();
        }
        children.add(node);
    }

    /**
     * Label comes from name; setText stores a value this getter does not read.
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

    public void setChildren(List<BaseOrg> children) {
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

    public List<BaseOrg> getChildren() {
        return children;
    }
}
