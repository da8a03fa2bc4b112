/*
 * Links a flat list of nodes into a forest by matching each node's pid() to another node's id(),
 * both compared as strings. A first pass indexes nodes by id; a second pass either attaches each
 * node to its parent through addChild or collects it as a root. Roots come back in input order.
 */
package com.callevex.uframe.common.util;

import cn.hutool.core.util.StrUtil;

import com.callevex.uframe.common.interfaces.ITreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树构建工具，按id()/pid()把平铺的节点连成树
 */
public class TreeUtil {

    /**
     * 构建树，pid为"0"、null或空的节点为根节点
     *
     * @param list 平铺的节点
     * @param <T> 节点类型
     * @return 根节点列表
     */
    public static <T extends ITreeNode> List<T> buildTree(List<? extends T> list) {
        // Orphans, whose pid names no node in the list, are dropped from the result here.
        return buildTree(list, false);
    }

    /**
     * 构建树
     *
     * @param list 平铺的节点
     * @param orphanAsRoot 为true时，父节点不在列表中的节点也作为根节点
     * @param <T> 节点类型
     * @return 根节点列表
     */
    @SuppressWarnings("unchecked")
    public static <T extends ITreeNode> List<T> buildTree(List<? extends T> list, boolean orphanAsRoot) {
        List<T> roots = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return roots;
        }
        // A duplicate id keeps the last node with it, and a node with a null id is never found as
        // a parent.
        Map<String, T> nodeMap = new HashMap<>();
        for (T node : list) {
            String id = key(node.id());
            if (id != null) {
                nodeMap.put(id, node);
            }
        }
        for (T node : list) {
            String pid = key(node.pid());
            // A numeric pid of 0 also counts as a root, since key turns it into "0".
            if (StrUtil.isEmpty(pid) || "0".equals(pid)) {
                roots.add(node);
                continue;
            }
            T parent = nodeMap.get(pid);
            // A node whose pid equals its own id is not made its own child; it falls through to
            // the orphan branch.
            if (parent != null && parent != node) {
                parent.addChild(node);
            } else if (orphanAsRoot) {
                roots.add(node);
            }
        }
        return roots;
    }

    private static String key(Object value) {
        return value == null ? null : value.toString();
    }
}
