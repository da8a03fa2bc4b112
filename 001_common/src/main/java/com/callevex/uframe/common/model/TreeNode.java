/*
 * Models one node of a tree widget: display data, a checked flag, a state string, nested children
 * and a free attribute map. Setters and `set()` return the node itself, so `of()` and callers can
 * build nodes by chaining. Unlike ComboTreeNode it does not implement ITreeNode and has no parent
 * field, so callers link nodes explicitly with `addChild` or `setChildren`.
 */
package com.callevex.uframe.common.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeNode {

    private Object id;
    private String text;
    private String iconCls;
    private boolean checked;
    private String state;
    private List<TreeNode> children;
    /**
     * Starts as an empty HashMap so `set()` works at once; `setAttr(null)` makes later `set()`
     * calls throw NullPointerException.
     */
    private Map<String, Object> attr = new HashMap<>();

    /**
     * 创建节点
     *
     * @param id id
     * @param text text
     * @return tree节点
     */
    public static TreeNode of(Object id, String text) {
        return new TreeNode().setId(id).setText(text);
    }

    /**
     * 添加孩子节点
     *
     * @param treeNode treeNode
     */
    public void addChild(TreeNode treeNode) {
        // Children stay null until the first `addChild`, so a leaf reports null from
        // `getChildren()`; a list given to `setChildren` is then appended to directly.
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(treeNode);
    }

    /**
     * 设置属性
     *
     * @param key key
     * @param value value
     */
    public TreeNode set(String key, Object value) {
        // A repeated key overwrites the earlier value, as `HashMap.put` does.
        attr.put(key, value);
        return this;
    }

    public TreeNode setId(Object id) {
        this.id = id;
        return this;
    }

    public TreeNode setText(String text) {
        this.text = text;
        return this;
    }

    public TreeNode setIconCls(String iconCls) {
        this.iconCls = iconCls;
        return this;
    }

    public TreeNode setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public TreeNode setState(String state) {
        this.state = state;
        return this;
    }

    public TreeNode setChildren(List<TreeNode> children) {
        this.children = children;
        return this;
    }

    public TreeNode setAttr(Map<String, Object> attr) {
        this.attr = attr;
        return this;
    }

    public Object getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getIconCls() {
        return iconCls;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getState() {
        return state;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public Map<String, Object> getAttr() {
        return attr;
    }
}
