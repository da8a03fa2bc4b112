/*
 * Maps one row of table base_dic: a dictionary identified by code, with its name, type, built-in
 * flag and remark. The Swagger annotations describe each field for the API documentation. The
 * class holds only data, with plain getters and setters.
 */
package com.callevex.uframe.web.module.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.uframe.web.common.entity.BaseEntity;
import com.callevex.uframe.web.module.enums.DicType;
import com.callevex.uframe.web.module.enums.Embed;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * 数据字典，字典项通过dicCode关联到code
 */
@ApiModel("数据字典")
@TableName("base_dic")
public class BaseDic extends BaseEntity implements Serializable {

    @ApiModelProperty("主键")
    @TableId
    private Long id;

    @ApiModelProperty("字典编码")
    private String code;

    @ApiModelProperty("字典名称")
    private String name;

    @ApiModelProperty("字典类型")
    private DicType dicType;

    @ApiModelProperty("是否内置")
    private Embed embed;

    @ApiModelProperty("备注")
    private String memo;

    public void setId(Long id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDicType(DicType dicType) {
        this.dicType = dicType;
    }

    public void setEmbed(Embed embed) {
        this.embed = embed;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public DicType getDicType() {
        return dicType;
    }

    public Embed getEmbed() {
        return embed;
    }

    public String getMemo() {
        return memo;
    }
}
