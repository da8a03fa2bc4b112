/*
 * Login record for table base_login_log: session, user id and account, client IP, browser,
 * operating system and login time. Unlike the other entities here, it neither extends BaseEntity
 * nor implements Serializable. Its setters return this so a record can be filled in one chained
 * expression.
 */
package com.callevex.uframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

@TableName("base_login_log")
public class BaseLoginLog {

    /**
     * Primary key; this class does not assign it.
     */
    @TableId
    private Long id;
    /**
     * 会话ID
     */
    private String sessionId;

    /**
     * 用户id
     */
    private Long userId;

    /**
     * 用户帐号
     */
    private String userName;

    /**
     * 登录IP地址
     */
    private String ipAddress;

    /**
     * 浏览器类型
     */
    private String browser;

    /**
     * 操作系统
     */
    private String os;

    /**
     * 登录时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date loginTime;

    /**
     * Returning this lets callers chain setters, for example new
     * BaseLoginLog().setUserId(1L).setUserName("a").
     */
    public BaseLoginLog setId(Long id) {
        this.id = id;
        return this;
    }

    public BaseLoginLog setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public BaseLoginLog setUserId(Long userId) {
        this.userId = userId;
        return this;
    }

    public BaseLoginLog setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public BaseLoginLog setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        return this;
    }

    public BaseLoginLog setBrowser(String browser) {
        this.browser = browser;
        return this;
    }

    public BaseLoginLog setOs(String os) {
        this.os = os;
        return this;
    }
    /**
     * This pattern sets no time zone, so Jackson uses the ObjectMapper's configured zone here,
     * unlike the fixed GMT+8 used for birthday in BaseDevopser.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    public BaseLoginLog setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
        return this;
    }

    public Long getId() {
        return id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getBrowser() {
        return browser;
    }

    public String getOs() {
        return os;
    }

    /**
     * Returns the stored Date reference as it is.
     */
    public Date getLoginTime() {
        return loginTime;
    }
}
