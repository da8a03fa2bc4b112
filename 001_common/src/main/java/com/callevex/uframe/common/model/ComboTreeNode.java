/*
 * Describes a node of a tree-shaped combo box whose parent link is the `pvalue` string. Through
 * ITreeNode, `id()` and `pid()` expose `value` and `pvalue`, so a tree builder can attach each
 * node to the node whose value equals its pvalue by calling `addChild`. The children list is
 * created lazily and is transient, so Java serialization drops it.
 */
package com.callevex.uframe.common.model;

import com.callevex.uframe.common.interfaces.ITreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ComboTreeNode implements ITreeNode<ComboTreeNode>, Serializable {

    private String id;
    private String value;
    private String pvalue;
    private String text;
    private transient List<ComboTreeNode> children;

    /**
     * 创建节点
     *
     * @param text combo的文本
     * @param value combo的值
     * @param pvalue 父节点的value值
     * @return combo节点
     */
    public static ComboTreeNode of(String text, String value, String pvalue) {
        return new ComboTreeNode().setText(text).setValue(value).setPvalue(pvalue);
    }
    
    /**
     * 节点的id即为其value值
     */
    public String getId() {
        return value;
    }

    @Override
    public Object id() {
        return value;
    }

    @Override
    public Object pid() {
        return pvalue;
    }

    @Override
    public void addChild(ComboTreeNode comboTreeNode) {
        // A leaf keeps a null list, so `getChildren` returns null, not an empty list, until a
        // first child is added.
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(comboTreeNode);
    }

    public ComboTreeNode setId(String id) {
        this.id = id;
        return this;
    }

    public ComboTreeNode setValue(String value) {
        this.value = value;
        return this;
    }

    public ComboTreeNode setPvalue(String pvalue) {
        this.pvalue = pvalue;
        return this;
    }

    public ComboTreeNode setText(String text) {
        this.text = text;
        return this;
    }

    public ComboTreeNode setChildren(List<ComboTreeNode> children) {
        this.children = children;
        return this;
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

    public List<ComboTreeNode> getChildren() {
        return children;
    }
}
