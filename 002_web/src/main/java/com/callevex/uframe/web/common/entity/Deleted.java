package com.callevex.uframe.web.common.entity;

/**
 * 逻辑删除标记
 */
public class Deleted {
    /**
     * 已删除标志
     */
    public final static int YES = 1;
    /**
     * 未删除标志
     */
    public final static int NO = 0;
}
