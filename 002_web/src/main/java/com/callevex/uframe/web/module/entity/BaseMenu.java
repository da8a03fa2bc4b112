/*
 * Maps one row of the base_menu table and takes part in ITreeNode tree building, with code as the
 * node key and pcode as the parent key, so the numeric id never links menus. A tree builder calls
 * id() and pid() to match nodes and addChild to attach them. children is transient and stays null
 * for a menu with no child. Only setName, setUrl and setIcon return this, so only those three can
 * be chained.
 */
package com.callevex.uframe.web.module.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.uframe.common.interfaces.ITreeNode;
import com.callevex.uframe.web.common.entity.BaseEntity;
import com.callevex.uframe.web.module.enums.Embed;
import com.callevex.uframe.web.module.enums.Enabled;
import com.callevex.uframe.web.module.enums.FunctionType;
import com.callevex.uframe.web.module.enums.MenuOpenType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 菜单，树形结构以code/pcode关联，顶级菜单的pcode为"0"
 */
@ApiModel("菜单")
@TableName("base_menu")
public class BaseMenu extends BaseEntity implements ITreeNode<BaseMenu>, Serializable {

    @ApiModelProperty("主键")
    @TableId
    private Long id;

    @ApiModelProperty(value = "上级菜单编码", notes = "顶级菜单的pcode为0")
    private String pcode;

    @ApiModelProperty("菜单编码")
    private String code;

    @ApiModelProperty("菜单名称")
    private String name;

    @ApiModelProperty("菜单地址")
    private String url;

    @ApiModelProperty("菜单图标")
    private String icon;

    @ApiModelProperty("功能类型")
    private FunctionType menuType;

    /**
     * MenuOpenType defines only TAB, so every menu with an open type opens as a tab.
     */
    @ApiModelProperty("打开方式")
    private MenuOpenType openType;

    @ApiModelProperty("启用状态")
    private Enabled enabled;

    /**
     * Embed.Y marks a built-in menu, as it does for dictionary items and parameters.
     */
    @ApiModelProperty("是否内置")
    private Embed embed;

    /**
     * Sort number; nothing in this class orders children by it, and addChild keeps insertion
     * order.
     */
    @ApiModelProperty("排序号")
    private Integer orderNo;

    /**
     * 子菜单，首次添加时创建
     */
    private transient List<BaseMenu> children;

    /**
     * The tree key is code, so a child matches this menu only while its pcode equals this code.
     */
    @Override
    public Object id() {
        return code;
    }

    @Override
    public Object pid() {
        return pcode;
    }

    @Override
    public void addChild(BaseMenu node) {
        // Created on the first child, so a leaf returns null from getChildren.
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(node);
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

    /**
     * name、url、icon的setter返回this以便链式调用
     */
    public BaseMenu setName(String name) {
        this.name = name;
        return this;
    }

    public BaseMenu setUrl(String url) {
        this.url = url;
        return this;
    }

    public BaseMenu setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Returns void, unlike the three setters above, so it ends a setter chain.
     */
    public void setMenuType(FunctionType menuType) {
        this.menuType = menuType;
    }

    public void setOpenType(MenuOpenType openType) {
        this.openType = openType;
    }

    public void setEnabled(Enabled enabled) {
        this.enabled = enabled;
    }

    public void setEmbed(Embed embed) {
        this.embed = embed;
    }

    public void setOrderNo(Integer orderNo) {
        this.orderNo = orderNo;
    }

    public void setChildren(List<BaseMenu> children) {
        this.children = children;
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

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public FunctionType getMenuType() {
        return menuType;
    }

    public MenuOpenType getOpenType() {
        return openType;
    }

    public Enabled getEnabled() {
        return enabled;
    }

    public Embed getEmbed() {
        return embed;
    }

    public Integer getOrderNo() {
        return orderNo;
    }

    public List<BaseMenu> getChildren() {
        return children;
    }
}
