/*
 * Operations-staff account record for table base_devopser. Its setters return this so values can
 * be chained, as in new BaseDevopser().setUserName("a").setEnabled(Enabled.N). The password field
 * is excluded from JSON in both directions, while the getter still exposes it to Java code.
 * userStatus is paired with a transient userStatus_text that @DicConvert names as its text target.
 * birthday is formatted as a plain date for JSON and for Spring form binding.
 */
package com.callevex.uframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.callevex.uframe.common.anno.DicConvert;
import com.callevex.uframe.web.base.enums.Sex;
import com.callevex.uframe.web.base.enums.UserStatus;
import com.callevex.uframe.web.common.entity.BaseEntity;
import com.callevex.uframe.web.module.enums.Enabled;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

@TableName("base_devopser")
@ApiModel(value = "运维人员")
public class BaseDevopser extends BaseEntity implements Serializable {

    /**
     * Primary key of the table; named userId, not id.
     */
    @ApiModelProperty(value = "运维人员ID")
    @TableId
    private Long userId;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    @ApiModelProperty(value = "模拟用户ID")
    private Long asUserId;

    @ApiModelProperty(value = "用户名")
    private String userName;

    @ApiModelProperty(value = "昵称")
    private String nickName;

    @ApiModelProperty(value = "密码")
    @JsonIgnore
    private String userPwd;

    @ApiModelProperty(value = "性别")
    private Sex sex;

    @ApiModelProperty(value = "出生日期")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date birthday;

    @ApiModelProperty(value = "工号")
    private String accountNo;

    @ApiModelProperty(value = "用户主题")
    private String userTheme;

    @ApiModelProperty(value = "头像")
    private String avatar;

    @ApiModelProperty(value = "邮箱")
    private String email;

    @ApiModelProperty(value = "联系方式")
    private String phoneNumber;

    @ApiModelProperty(value = "启用状态")
    private Enabled enabled = Enabled.Y;

    @ApiModelProperty(value = "用户状态")
    @DicConvert(textField = "userStatus_text")
    private UserStatus userStatus = UserStatus.NORMAL;

    /**
     * Transient, so it is skipped by Java serialization and not mapped as a column; it is still
     * exposed through its getter.
     */
    private transient String userStatus_text;

    public BaseDevopser setUserId(Long userId) {
        this.userId = userId;
        return this;
    }

    public BaseDevopser setAsUserId(Long asUserId) {
        this.asUserId = asUserId;
        return this;
    }

    public BaseDevopser setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public BaseDevopser setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }
    @JsonIgnore
    public BaseDevopser setUserPwd(String userPwd) {
        this.userPwd = userPwd;
        return this;
    }

    public BaseDevopser setSex(Sex sex) {
        this.sex = sex;
        return this;
    }
    /**
     * Mirrors the field's pattern and zone, so a JSON value such as "yyyy-MM-dd" text is read in
     * GMT+8.
     */
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    public BaseDevopser setBirthday(Date birthday) {
        this.birthday = birthday;
        return this;
    }

    public BaseDevopser setAccountNo(String accountNo) {
        this.accountNo = accountNo;
        return this;
    }

    public BaseDevopser setUserTheme(String userTheme) {
        this.userTheme = userTheme;
        return this;
    }

    public BaseDevopser setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public BaseDevopser setEmail(String email) {
        this.email = email;
        return this;
    }

    public BaseDevopser setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public BaseDevopser setEnabled(Enabled enabled) {
        this.enabled = enabled;
        return this;
    }

    public BaseDevopser setUserStatus(UserStatus userStatus) {
        this.userStatus = userStatus;
        return this;
    }

    /**
     * Fluent like the others, so the converted text can be set in the same chain as the status.
     */
    public BaseDevopser setUserStatus_text(String userStatus_text) {
        this.userStatus_text = userStatus_text;
        return this;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getAsUserId() {
        return asUserId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }
    public String getUserPwd() {
        return userPwd;
    }

    public Sex getSex() {
        return sex;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getUserTheme() {
        return userTheme;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Enabled getEnabled() {
        return enabled;
    }

    public UserStatus getUserStatus() {
        return userStatus;
    }

    public String getUserStatus_text() {
        return userStatus_text;
    }
}
