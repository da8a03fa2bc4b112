/*
 * Maps one row of the base_dic_item table and joins it to the generic ITreeNode tree building.
 * id() and pid() give the string value and pvalue to that builder, which attaches each child
 * through addChild, so the numeric primary key plays no part in the tree. ptext and children are
 * transient, so Java serialization skips them, and both stay null until a query or a tree build
 * fills them.
 */
package com.callevex.uframe.web.module.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.uframe.common.interfaces.ITreeNode;
import com.callevex.uframe.web.common.entity.BaseEntity;
import com.callevex.uframe.web.module.enums.Embed;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据字典项，树形字典以value/pvalue关联，顶级项的pvalue为"0"
 */
@ApiModel("数据字典项")
@TableName("base_dic_item")
public class BaseDicItem extends BaseEntity implements ITreeNode<BaseDicItem>, Serializable {

    /**
     * Database key, used by getById, removeById and updateBatchById in BaseDicService; it is
     * separate from the tree key.
     */
    @ApiModelProperty("主键")
    @TableId
    private Long id;

    @ApiModelProperty("所属字典编码")
    private String dicCode;

    @ApiModelProperty("字典项值")
    private String value;

    @ApiModelProperty(value = "上级字典项值", notes = "顶级字典项的pvalue为0")
    private String pvalue;

    @ApiModelProperty("字典项文本")
    private String text;

    /**
     * BaseDicService.updateItemsOrder writes each item's list position here, so the first id in
     * that list gets 0.
     */
    @ApiModelProperty("排序号")
    private Integer orderNo;

    /**
     * Embed.Y makes BaseDicService.deleteDicItem refuse the delete.
     */
    @ApiModelProperty("是否内置")
    private Embed embed;

    /**
     * 上级字典项文本，由BaseDicItemMapper.pageDicItemByCode查询填充，不是表字段
     */
    private transient String ptext;

    /**
     * 子节点，首次添加时创建
     */
    private transient List<BaseDicItem> children;

    @Override
    public Object id() {
        return value;
    }

    @Override
    public Object pid() {
        return pvalue;
    }

    @Override
    public void addChild(BaseDicItem node) {
        // A leaf keeps children null, so getChildren returns null rather than an empty list for an
        // item with no child.
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(node);
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setDicCode(String dicCode) {
        this.dicCode = dicCode;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setPvalue(String pvalue) {
        this.pvalue = pvalue;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setOrderNo(Integer orderNo) {
        this.orderNo = orderNo;
    }

    public void setEmbed(Embed embed) {
        this.embed = embed;
    }

    public void setPtext(String ptext) {
        this.ptext = ptext;
    }

    public void setChildren(List<BaseDicItem> children) {
        this.children = children;
    }

    public Long getId() {
        return id;
    }

    public String getDicCode() {
        return dicCode;
    }

    public String getValue() {
        return value;
    }

    public String getPvalue() {
        return pvalue;
    }

    public String getText() {
        return text;
    }

    public Integer getOrderNo() {
        return orderNo;
    }

    public Embed getEmbed() {
        return embed;
    }

    public String getPtext() {
        return ptext;
    }

    public List<BaseDicItem> getChildren() {
        return children;
    }
}
