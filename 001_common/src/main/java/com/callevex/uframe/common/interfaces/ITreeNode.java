package com.callevex.uframe.common.interfaces;

/**
 *
 * 树节点接口
 *
 * @param <T> 孩子节点类型
 */
public interface ITreeNode<T> {

    /**
     * 获取当前节点id值
     *
     * @return id
     */
    Object id();

    /**
     * 获取当前节点父节点值
     *
     * @return pid
     */
    Object pid();

    /**
     * 添加孩子节点
     *
     * @param t 孩子节点
     */
    void addChild(T t);
}
