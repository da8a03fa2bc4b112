/*
 * Checks how PageRequest turns a comma-separated sort string into MyBatis-Plus order items.
 */
package com.callevex.uframe.web.common.model;

import com.baomidou.mybatisplus.core.metadata.OrderItem;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

class PageRequestTest {

    @Test
    void ordersMapPropertiesToColumnsAndDropAnythingElse() {
        PageRequest<Object> page = new PageRequest<>();
        // Camel-case names become snake_case, a missing direction means ascending, and direction
        // case is ignored. Entries with extra words or an unknown direction, such as "id
        // sideways", are dropped.
        page.setOrders("orderNo desc, code ,createTime ASC,name;drop table x asc,id sideways,a b c,dic_code desc");
        assertThat(page.orders()).extracting(OrderItem::getColumn, OrderItem::isAsc).containsExactly(
                tuple("order_no", false),
                tuple("code", true),
                tuple("create_time", true),
                tuple("dic_code", false));
    }
}
