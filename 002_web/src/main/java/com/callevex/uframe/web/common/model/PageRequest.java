/*
 * A MyBatis-Plus Page whose sort order can be set from one request string. setOrders parses that
 * string into OrderItem columns and replaces the page's order list through the inherited list
 * overload.
 */
package com.callevex.uframe.web.common.model;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 分页请求，由PageHandlerMethodArgumentResolver从请求参数page、rows、orders填充
 *
 * @param <T> 记录类型
 */
public class PageRequest<T> extends Page<T> {

    /**
     * 排序字段只允许字母、数字和下划线
     */
    private static final Pattern PROPERTY_PATTERN = Pattern.compile("^[A-Za-z0-9_]+$");

    public PageRequest() {
        super();
    }

    /**
     * 设置排序，格式为逗号分隔的"属性 asc|desc"，如"orderNo asc,createTime desc"；
     * 属性由驼峰转为下划线列名，不合法的项被忽略，未写方向时为asc
     *
     * @param orders 排序字符串
     */
    public void setOrders(String orders) {
        List<OrderItem> items = new ArrayList<>();
        if (StrUtil.isNotBlank(orders)) {
            for (String order : orders.split(",")) {
                // Each comma-separated item is split on whitespace into a property and an optional
                // direction. Empty items fail the pattern below and are dropped.
                String[] parts = order.trim().split("\\s+");
                // Example: "orderNo asc,createTime DESC,bad-name,a b c" keeps order_no ascending
                // and create_time descending. bad-name fails the pattern, and "a b c" has three
                // parts.
                if (parts.length == 0 || parts.length > 2 || !PROPERTY_PATTERN.matcher(parts[0]).matches()) {
                    continue;
                }
                String column = StrUtil.toUnderlineCase(parts[0]);
                if (parts.length == 1 || "asc".equalsIgnoreCase(parts[1])) {
                    items.add(OrderItem.asc(column));
                } else if ("desc".equalsIgnoreCase(parts[1])) {
                    items.add(OrderItem.desc(column));
                }
            }
        }
        // Runs even for a blank string, so an empty list clears any earlier orders.
        setOrders(items);
    }
}
