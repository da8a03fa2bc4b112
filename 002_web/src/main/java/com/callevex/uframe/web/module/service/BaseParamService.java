/*
 * Manages system parameters: paged search, plus save and delete guarded by a unique code and a
 * built-in flag. Built-in parameters can be neither changed nor deleted here. Everything saved is
 * stored as non-built-in and of string type.
 */
package com.callevex.uframe.web.module.service;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.callevex.uframe.web.common.exception.BizException;
import com.callevex.uframe.web.common.model.PageRequest;
import com.callevex.uframe.web.module.entity.BaseParam;
import com.callevex.uframe.web.module.enums.Embed;
import com.callevex.uframe.web.module.mapper.BaseParamMapper;
import com.callevex.uframe.web.module.model.ParamType;

import org.springframework.stereotype.Service;

/**
 * 系统参数服务类
 */
@Service
public class BaseParamService extends ServiceImpl<BaseParamMapper, BaseParam> {

    /**
     * The search text is matched with like against code or name. selectPage fills the given page
     * object, which is returned with the highest ids first.
     */
    public PageRequest pageParam(PageRequest pageRequest, String search) {
        baseMapper.selectPage(pageRequest, new QueryWrapper<BaseParam>().lambda()
                .like(StrUtil.isNotEmpty(search), BaseParam::getCode, search)
                .or().like(StrUtil.isNotEmpty(search), BaseParam::getName, search)
                .orderByDesc(BaseParam::getId)
        );
        return pageRequest;
    }

    /**
     * Code uniqueness is checked first, then an update of a built-in row is refused. The embed
     * flag and STRING type are then set on every save.
     */
    public BaseParam saveParam(BaseParam entity) {
        if (hasRepeat(entity)) {
            throw new BizException("参数编码重复");
        }
        if (entity.getId() != null) {
            BaseParam existParam = baseMapper.selectById(entity.getId());
            if (existParam != null && existParam.getEmbed() == Embed.Y) {
                throw new BizException("内置参数不可修改");
            }
        }
        entity.setEmbed(Embed.N);
        entity.setParamType(ParamType.STRING);
        this.saveOrUpdate(entity);
        return entity;
    }

    private boolean hasRepeat(BaseParam entity) {
        Integer result = baseMapper.selectCount(new QueryWrapper<BaseParam>()
                .lambda().eq(BaseParam::getCode, entity.getCode())
                .ne(entity.getId() != null, BaseParam::getId, entity.getId())
        );
        return result > 0;
    }

    /**
     * A null id, a missing row and a built-in row each raise BizException, checked in that order.
     */
    public void deleteParam(Long id) {
        if (id == null) {
            throw new BizException("id不能为空");
        }
        BaseParam param = baseMapper.selectById(id);
        if (param == null) {
            throw new BizException("参数未找到");
        }
        if (param.getEmbed() == Embed.Y) {
            throw new BizException("内置参数不可删除");
        }
        baseMapper.deleteById(id);
    }
}
