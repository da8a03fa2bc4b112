/*
 * Maps one system user to a row of the base_user table through MyBatis-Plus, with Lombok
 * generating getters and chained setters that return this. Stored columns sit beside transient
 * display fields: sex_text and userStatus_text are the text fields named by the @DicConvert
 * annotations on sex and userStatus, and orgName and deptName sit beside the stored orgId and
 * deptId.
 */
package com.callevex.uframe.web.base.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.TableField;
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

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 用户
 */
@Setter
@ApiModel("系统用户")
@TableName("base_user")
@Accessors(chain = true)
@Getter
public class BaseUser extends BaseEntity implements Serializable {

    /**
     * userId is the primary key MyBatis-Plus uses for lookups and updates by id.
     */
    @ApiModelProperty("用户ID")
    @TableId
    private Long userId;

    @ApiModelProperty("组织机构ID")
    private Long orgId;

    @ApiModelProperty("部门ID")
    private Long deptId;

    @ApiModelProperty("用户名")
    private String userName;

    @ApiModelProperty("用户姓名")
    private String fullName;

    /**
     * Jackson ignores the password in both directions, so it is neither written into JSON
     * responses nor read from a JSON body.
     */
    @ApiModelProperty("密码")
    @JsonIgnore
    private String userPwd;

    @ApiModelProperty("昵称")
    private String nickName;

    @ApiModelProperty("性别")
    @DicConvert(textField = "sex_text")
    private Sex sex;

    /**
     * Written to JSON as a day only, such as 1990-05-01, in GMT+8, and the same pattern parses
     * form and query parameters.
     */
    @ApiModelProperty("出生日期")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date birthday;

    @ApiModelProperty("工号")
    private String accountNo;

    @ApiModelProperty("邮箱")
    private String email;

    @ApiModelProperty("联系方式")
    private String phoneNumber;

    @ApiModelProperty("用户主题")
    private String userTheme;

    @ApiModelProperty("头像")
    private String avatar;

    @ApiModelProperty("启用状态")
    private Enabled enabled = Enabled.Y;

    /**
     * The IGNORED update strategy makes MyBatis-Plus write this column on every update by entity
     * even when it is null, so a null here clears the stored time.
     */
    @ApiModelProperty("密码最后修改时间")
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField(updateStrategy = FieldStrategy.IGNORED)
    private Date pwdModifyTime;

    @ApiModelProperty("密码最后修改时间")
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date lastLoginTime;

    @ApiModelProperty("用户状态")
    @DicConvert(textField = "userStatus_text")
    private UserStatus userStatus = UserStatus.NORMAL;

    /**
     * Being transient keeps these fields out of Java serialization, and MyBatis-Plus skips
     * transient fields by default when mapping columns.
     */
    @Getter
    private transient String userStatus_text;

    @Getter
    private transient String sex_text;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    @Getter
    private transient String orgName;

    @Getter
    private transient String deptName;

}
