/*
 * Flattens a queried PageRequest into the two properties that table components read, total and
 * rows.
 */
package com.callevex.uframe.web.common.model;

import java.util.List;

/**
 * 表格分页数据：总数total与当前页记录rows
 *
 * @param <T> 记录类型
 */
public class GridPage<T> {

    private long total;

    private List<T> rows;

    /**
     * 由分页请求的结果生成表格分页数据
     *
     * @param pageRequest 已查询的分页请求
     * @param <T> 记录类型
     * @return 表格分页数据
     */
    public static <T> GridPage<T> of(PageRequest<T> pageRequest) {
        GridPage<T> gridPage = new GridPage<>();
        // Call of only after selectPage has filled the request. Before that, total and rows still
        // hold the Page defaults.
        gridPage.setTotal(pageRequest.getTotal());
        gridPage.setRows(pageRequest.getRecords());
        return gridPage;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public List<T> getRows() {
        return rows;
    }

    public void setRows(List<T> rows) {
        this.rows = rows;
    }
}
