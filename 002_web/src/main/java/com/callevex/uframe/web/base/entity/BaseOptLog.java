/*
 * Operation-log entry for table base_opt_log. It holds a title, the HTTP and Java method, the
 * acting user, URL, operation type, time, client IP, status, parameter and result text, and
 * elapsed cost. optType is paired with a transient optType_text that @DicConvert names as its
 * display-text target. Setters are plain void setters, so, unlike BaseLoginLog, calls cannot be
 * chained.
 */
package com.callevex.uframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.callevex.uframe.common.anno.DicConvert;
import com.callevex.uframe.common.enums.LogType;
import com.callevex.uframe.web.base.enums.LogStatus;
import com.callevex.uframe.web.common.entity.BaseEntity;

import java.io.Serializable;
import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

@TableName("base_opt_log")
public class BaseOptLog extends BaseEntity implements Serializable {
    /**
     * Primary key, named logId rather than id.
     */
    @TableId
    private Long logId;

    private String title;

    /**
     * Holds the HTTP verb as text, kept apart from javaMethod, which holds the handler name.
     */
    private String httpMethod;

    private String javaMethod;

    private Long userId;

    private String userName;

    private String optUrl;

    @DicConvert(textField = "optType_text")
    private LogType optType;

    /**
     * Transient, so it is not a table column and not Java-serialized, but it stays readable
     * through its getter.
     */
    private transient String optType_text;
    /**
     * Uses one pattern, year-month-day hours:minutes:seconds, both for binding request parameters
     * and for JSON output.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date optTime;

    private String optIp;

    private LogStatus optStatus;

    /**
     * Parameters and result are kept as free text; this class sets no length limit on them.
     */
    private String optParam;

    private String optResult;

    /**
     * Stored as a Long exactly as supplied; this class does not compute or check it.
     */
    private Long optTimecost;

    public void setLogId(Long logId) {
        this.logId = logId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setJavaMethod(String javaMethod) {
        this.javaMethod = javaMethod;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setOptUrl(String optUrl) {
        this.optUrl = optUrl;
    }

    public void setOptType(LogType optType) {
        this.optType = optType;
    }

    public void setOptType_text(String optType_text) {
        this.optType_text = optType_text;
    }
    /**
     * Repeats the field's JSON pattern; with no zone given, the ObjectMapper's default zone
     * applies.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    public void setOptTime(Date optTime) {
        this.optTime = optTime;
    }

    public void setOptIp(String optIp) {
        this.optIp = optIp;
    }

    public void setOptStatus(LogStatus optStatus) {
        this.optStatus = optStatus;
    }

    public void setOptParam(String optParam) {
        this.optParam = optParam;
    }

    public void setOptResult(String optResult) {
        this.optResult = optResult;
    }

    public void setOptTimecost(Long optTimecost) {
        this.optTimecost = optTimecost;
    }

    public Long getLogId() {
        return logId;
    }

    public String getTitle() {
        return title;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getJavaMethod() {
        return javaMethod;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getOptUrl() {
        return optUrl;
    }

    public LogType getOptType() {
        return optType;
    }

    public String getOptType_text() {
        return optType_text;
    }

    public Date getOptTime() {
        return optTime;
    }

    public String getOptIp() {
        return optIp;
    }

    public LogStatus getOptStatus() {
        return optStatus;
    }

    public String getOptParam() {
        return optParam;
    }

    public String getOptResult() {
        return optResult;
    }

    public Long getOptTimecost() {
        return optTimecost;
    }
}
