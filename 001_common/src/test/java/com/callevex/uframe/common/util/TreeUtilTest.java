/*
 * Checks TreeUtil.buildTree on five nodes: three with pid "0", null and empty, one child of A, and
 * one whose parent is absent from the list.
 */
package com.callevex.uframe.common.util;

import com.callevex.uframe.common.model.ComboTreeNode;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class TreeUtilTest {

    private static List<ComboTreeNode> nodes() {
        return Arrays.asList(ComboTreeNode.of("a", "A", "0"), ComboTreeNode.of("b", "B", null),
                ComboTreeNode.of("c", "C", ""), ComboTreeNode.of("a1", "A1", "A"),
                ComboTreeNode.of("orphan", "O", "GONE"));
    }

    private static List<Object> ids(List<ComboTreeNode> roots) {
        return roots.stream().map(ComboTreeNode::id).collect(Collectors.toList());
    }

    @Test
    void rootsArePid0NullOrEmptyAndOrphansOnlyWhenAsked() {
        List<ComboTreeNode> roots = TreeUtil.buildTree(nodes());
        // The orphan O is absent from the default build, and A1 hangs under A instead of being a
        // root.
        assertThat(ids(roots)).containsExactly("A", "B", "C");
        assertThat(roots.get(0).getChildren()).extracting(ComboTreeNode::id).containsExactly("A1");

        // With orphanAsRoot true, O is appended after the real roots, in input order.
        assertThat(ids(TreeUtil.buildTree(nodes(), true))).containsExactly("A", "B", "C", "O");
    }
}
