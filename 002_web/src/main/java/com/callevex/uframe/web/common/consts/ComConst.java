package com.callevex.uframe.web.common.consts;

/**
 * 系统常用通用常量
 */
public class ComConst {

    /**
     * 系统对外api前缀
     */
    public static final String API_PERFIX = "/api";
}
