/*
 * Data carrier for the personal-information panel, combining a user's identifiers, organisation
 * and department ids and names, profile fields and display preferences. Every setter returns this,
 * so callers can chain them while building one object, and every getter returns the stored field
 * unchanged. Birthday is the only field with date formatting rules, applied both when serialised
 * to JSON and when bound from request parameters.
 */
package com.callevex.uframe.web.base.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.callevex.uframe.web.base.enums.Sex;
import com.callevex.uframe.web.common.enums.UserType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * @ClassName UserDetailInfo
 * @Description: 用来展示用户个人信息面板
 **/
@ApiModel(value = "用户详情",description = "用来展示用户个人信息面板")
public class UserDetailInfo {

    private Long userId;
    /**
     * The org and dept ids sit beside orgName and deptName; nothing here checks that an id and its
     * name belong together.
     */
    private Long orgId;
    private Long deptId;
    @ApiModelProperty(value = "用户类型")
    private UserType userType = UserType.USER;
    private String userName;
    private String fullName;
    private String orgName;
    private String deptName;
    private String nickName;
    private Sex sex;

    /**
     * Jackson writes and reads this date as yyyy-MM-dd in GMT+8, so the time part is dropped: a
     * Date at 1990-05-19 20:00 UTC is 1990-05-20 04:00 GMT+8 and serialises as 1990-05-20;
     * DateTimeFormat gives request-parameter binding the same yyyy-MM-dd pattern.
     */
    @ApiModelProperty("出生日期")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date birthday;

    @ApiModelProperty("工号")
    private String accountNo;

    @ApiModelProperty("邮箱")
    private String email;

    @ApiModelProperty(value = "联系方式")
    private String phoneNumber;

    @ApiModelProperty(value = "用户主题")
    private String userTheme;

    @ApiModelProperty(value = "头像")
    private String avatar;

    /**
     * Setters store values without any validation, so null is accepted for every field.
     */
    public UserDetailInfo setUserId(Long userId) {
        this.userId = userId;
        return this;
    }

    public UserDetailInfo setOrgId(Long orgId) {
        this.orgId = orgId;
        return this;
    }

    public UserDetailInfo setDeptId(Long deptId) {
        this.deptId = deptId;
        return this;
    }

    public UserDetailInfo setUserType(UserType userType) {
        this.userType = userType;
        return this;
    }

    public UserDetailInfo setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public UserDetailInfo setFullName(String fullName) {
        this.fullName = fullName;
        return this;
    }

    public UserDetailInfo setOrgName(String orgName) {
        this.orgName = orgName;
        return this;
    }

    public UserDetailInfo setDeptName(String deptName) {
        this.deptName = deptName;
        return this;
    }

    public UserDetailInfo setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public UserDetailInfo setSex(Sex sex) {
        this.sex = sex;
        return this;
    }

    /**
     * The same JSON pattern and zone are repeated on the setter, which Jackson uses when
     * deserialising into this property.
     */
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    public UserDetailInfo setBirthday(Date birthday) {
        this.birthday = birthday;
        return this;
    }

    public UserDetailInfo setAccountNo(String accountNo) {
        this.accountNo = accountNo;
        return this;
    }

    public UserDetailInfo setEmail(String email) {
        this.email = email;
        return this;
    }

    public UserDetailInfo setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public UserDetailInfo setUserTheme(String userTheme) {
        this.userTheme = userTheme;
        return this;
    }

    public UserDetailInfo setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Long getDeptId() {
        return deptId;
    }

    public UserType getUserType() {
        return userType;
    }

    public String getUserName() {
        return userName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getNickName() {
        return nickName;
    }

    public Sex getSex() {
        return sex;
    }

    /**
     * The stored Date is returned itself, and Date is mutable, so a caller changing the returned
     * value also changes this object's birthday.
     */
    public Date getBirthday() {
        return birthday;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUserTheme() {
        return userTheme;
    }

    public String getAvatar() {
        return avatar;
    }
}
