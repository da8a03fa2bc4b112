/*
 * Manages dictionary items that belong to a dictionary identified by its code, with list reads
 * cached under BaseDicItem. Saves are validated against the parent dictionary from BaseDicService
 * and checked for duplicate values. The built-in flag is protected from the caller. Every save or
 * delete here clears the whole cache, so later reads reload from the database.
 */
package com.callevex.uframe.web.module.service;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.callevex.uframe.common.util.TreeUtil;
import com.callevex.uframe.web.common.exception.BizException;
import com.callevex.uframe.web.module.entity.BaseDic;
import com.callevex.uframe.web.module.entity.BaseDicItem;
import com.callevex.uframe.web.module.enums.Embed;
import com.callevex.uframe.web.module.mapper.BaseDicItemMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据字典项服务类
 */
@Service
public class BaseDicItemService extends ServiceImpl<BaseDicItemMapper, BaseDicItem> {

    private static final String CACHE_NAME = "BaseDicItem";
    @Autowired
    BaseDicService dicService;

    /**
     * Fetches the items for the code through the mapper's own query, then hands the flat list to
     * TreeUtil.buildTree and returns its result.
     */
    public List<BaseDicItem> pageDicItemByCode(String dicCode) {
        List<BaseDicItem> list = baseMapper.pageDicItemByCode(dicCode);
        return TreeUtil.buildTree(list);
    }

    /**
     * Clears all entries, not just this code's, because cached keys are built per method name and
     * code.
     */
    @CacheEvict(value = CACHE_NAME, allEntries = true)
    @Transactional(rollbackFor = Exception.class)
    public int deleteByDicCode(String dicCode) {
        return baseMapper.delete(new QueryWrapper<BaseDicItem>()
                .lambda().eq(BaseDicItem::getDicCode, dicCode));
    }

    @CacheEvict(value = CACHE_NAME, allEntries = true)
    public BaseDicItem saveDicItem(BaseDicItem entity) {
        checkAndSetDicItem(entity);
        saveOrUpdate(entity);
        return entity;
    }

    /**
     * Checks run in order: empty code, unknown dictionary, duplicate value, and each failure
     * throws BizException before anything is written. An empty parent value becomes "0". On update
     * the built-in flag is copied from the stored row, and a built-in item also gets its stored
     * value back in place of the submitted one.
     */
    private void checkAndSetDicItem(BaseDicItem entity) {
        if (StrUtil.isEmpty(entity.getDicCode())) {
            throw new BizException("所属字典编码不能为空");
        }
        BaseDic baseDic = dicService.findByCode(entity.getDicCode());
        if (baseDic == null) {
            throw new BizException("所属字典不存在");
        }
        if (hasRepeat(entity)) {
            throw new BizException("存在重复的字典项值:" + entity.getValue());
        }

        if (StrUtil.isEmpty(entity.getPvalue())) {
            entity.setPvalue("0");
        }

        //防止前端修改内置属性
        if (entity.getId() == null) {
            entity.setEmbed(Embed.N);
        } else {
            BaseDicItem existItem = baseMapper.selectById(entity.getId());
            if (existItem == null) {
                throw new BizException("字典项ID不存在");
            }
            entity.setEmbed(existItem.getEmbed());
            if (existItem.getEmbed() == Embed.Y) {
                entity.setValue(existItem.getValue());
            }
        }
    }

    /**
     * Counts items with the same value in the same dictionary, excluding the item's own id on
     * update. For example, resaving item 5 with its unchanged value counts 0 and passes.
     */
    private boolean hasRepeat(BaseDicItem entity) {
        Integer result = baseMapper.selectCount(new QueryWrapper<BaseDicItem>()
                .lambda().eq(BaseDicItem::getValue, entity.getValue())
                .eq(BaseDicItem::getDicCode, entity.getDicCode())
                .ne(entity.getId() != null, BaseDicItem::getId, entity.getId()));
        return result > 0;
    }

    /**
     * The cache key joins method name and code, e.g. listItemsByDicCode.sex, and the cached list
     * is sorted by orderNo.
     */
    @Cacheable(value = CACHE_NAME, key = "#root.methodName+'.'+#dicCode")
    public List<BaseDicItem> listItemsByDicCode(String dicCode) {
        //查库
        return baseMapper.selectList(new QueryWrapper<BaseDicItem>()
                .lambda().eq(BaseDicItem::getDicCode, dicCode)
                .orderByAsc(BaseDicItem::getOrderNo));
    }
}
