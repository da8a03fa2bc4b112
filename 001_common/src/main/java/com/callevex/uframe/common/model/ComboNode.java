/*
 * Holds one option of a combo box: what is shown, what is submitted, plus grouping, a disabled
 * flag, search keys and free attributes. Setters return the node itself, so `of()` and callers can
 * build an option in one chained expression. `ofList` turns any source list into options through a
 * caller-supplied mapping function. The type parameter T is declared but no field uses it.
 */
package com.callevex.uframe.common.model;

import cn.hutool.core.collection.CollUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * combobox框节点
 */
public class ComboNode<T> {

    private String group;
    
    private String value;

    private String text;

    /**
     * Defaults to false, so an option is selectable unless `setDisabled(true)` is called.
     */
    private boolean disabled = false;
    
    private String searchKeys;

    /**
     * Starts as an empty HashMap so `addAttr` works without setup; `setAttr` replaces the whole
     * map, and passing null there makes a later `addAttr` throw NullPointerException.
     */
    private Map<String, Object> attr = new HashMap<>();
    /**
     * 创建节点
     *
     * @param text combo的文本
     * @param value combo的值
     * @return combo节点
     */
    public static ComboNode of(String text, String value) {
        return new ComboNode().setText(text).setValue(value);
    }

    /**
     * 将列表逐项转换为combo节点，列表为空时返回空列表
      */
    public static <T> List<ComboNode> ofList(List<T> list, Function<T, ComboNode> function) {
        // A fresh list is returned even for null or empty input, so callers never receive null.
        // Nodes keep the source order, and a null returned by the function is added as a null
        // entry.
        List<ComboNode> nodelist = new ArrayList<>();
        if (CollUtil.isNotEmpty(list)) {
            list.forEach(t -> {
                ComboNode node = function.apply( t);
                nodelist.add(node);
            });
        }
        return nodelist;
    }
    /**
     * 添加属性
     *
     * @param key key
     * @param value value
     */
    public void addAttr(String key, Object value) {
        attr.put(key, value);
    }

    public ComboNode<T> setGroup(String group) {
        this.group = group;
        return this;
    }

    public ComboNode<T> setValue(String value) {
        this.value = value;
        return this;
    }

    public ComboNode<T> setText(String text) {
        this.text = text;
        return this;
    }

    public ComboNode<T> setDisabled(boolean disabled) {
        this.disabled = disabled;
        return this;
    }
    public ComboNode<T> setSearchKeys(String searchKeys) {
        this.searchKeys = searchKeys;
        return this;
    }
    public ComboNode<T> setAttr(Map<String, Object> attr) {
        this.attr = attr;
        return this;
    }

    public String getGroup() {
        return group;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String getSearchKeys() {
        return searchKeys;
    }
    
    public Map<String, Object> getAttr() {
        return attr;
    }

}
