package com.callevex.uframe.web.common.consts;

/**
 * 系统常用页面路径常量
 */
public class PageConst {

    /**
     * 默认首页html页面
     */
    public static final String DEF_INDEX_PAGE = "index.html";
    /**
     * 系统默认主tab页URL
     */
    public static final String DEF_HOME_URL = "home";
    /**
     * 超级管理员主Tab页URL
     */
    public static final String ADMIN_HOME_URL = "adminHome";
    /**
     * 运维人员主Tab页URL
     */
    public static final String DEVOPS_HOME_URL = "devopsHome";
    /**
     * 系统默认首页页面路径
     */
    public static final String DEF_HOME_PAGE = "/home/" + DEF_HOME_URL + ".html";

    /**
     * 超级管理员首页页面路径
     */
    public static final String ADMIN_HOME_PAGE = "/home/" + ADMIN_HOME_URL + ".html";

    /**
     * 运维人员首页页面路径
     */
    public static final String DEVOPS_HOME_PAGE = "/home/" + DEVOPS_HOME_URL + ".html";
}
