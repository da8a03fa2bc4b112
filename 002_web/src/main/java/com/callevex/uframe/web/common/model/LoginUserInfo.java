package com.callevex.uframe.web.common.model;

/**
 * 登录用户信息
 */
public class LoginUserInfo {
}
