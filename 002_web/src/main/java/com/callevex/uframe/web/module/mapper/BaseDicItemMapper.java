package com.callevex.uframe.web.module.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.callevex.uframe.web.module.entity.BaseDicItem;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface BaseDicItemMapper extends BaseMapper<BaseDicItem> {
    /**
     * Returns the non-deleted items of one dictionary in order_no order. ptext is the text of the
     * non-deleted item in the same dictionary whose value equals pvalue, or null.
     */
    @Select("SELECT T\n" +
            "\t.*,\n" +
            "\tA.TEXT AS ptext \n" +
            "FROM\n" +
            "\tbase_dic_item\n" +
            "\tT LEFT JOIN base_dic_item A ON T.pvalue = A.\"value\"  and A.dic_code =#{dicCode} and A.deleted = 0 \n" +
            "WHERE\n" +
            "\tT.dic_code = #{dicCode} \n" +
            "\tAND T.deleted = 0 order by t.order_no")
    List<BaseDicItem> pageDicItemByCode(@Param("dicCode") String dicCode);
}
