package com.callevex.uframe.web.module.service;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.callevex.uframe.web.common.exception.BizException;
import com.callevex.uframe.web.common.model.PageRequest;
import com.callevex.uframe.web.module.entity.BaseDic;
import com.callevex.uframe.web.module.entity.BaseDicItem;
import com.callevex.uframe.web.module.enums.Embed;
import com.callevex.uframe.web.module.mapper.BaseDicMapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据字典服务类
 */
@Service
public class BaseDicService extends ServiceImpl<BaseDicMapper, BaseDic> {

    /**
     * The cache of BaseDicItemService; item writes made here clear all of it.
     */
    private static final String ITEM_CACHE_NAME = "BaseDicItem";

    @Autowired
    BaseDicItemService dicItemService;

    /**
     * A non-empty search matches code or name. Otherwise all rows are returned, newest id first.
     * The page is filled in place and returned.
     */
    public PageRequest pageDic(PageRequest pageRequest, String search) {
        baseMapper.selectPage(pageRequest, new QueryWrapper<BaseDic>().lambda()
                .like(StrUtil.isNotEmpty(search), BaseDic::getCode, search)
                .or().like(StrUtil.isNotEmpty(search), BaseDic::getName, search)
                .orderByDesc(BaseDic::getId)
        );
        return pageRequest;
    }

    /**
     * Returns null when no dictionary has this code.
     */
    public BaseDic findByCode(String code) {
        return baseMapper.selectOne(new QueryWrapper<BaseDic>().lambda().eq(BaseDic::getCode, code));
    }

    /**
     * Codes are unique.
     */
    public BaseDic saveDic(BaseDic entity) {
        if (hasRepeat(entity)) {
            throw new BizException("字典编码重复");
        }
        this.saveOrUpdate(entity);
        return entity;
    }

    private boolean hasRepeat(BaseDic entity) {
        Integer result = baseMapper.selectCount(new QueryWrapper<BaseDic>()
                .lambda().eq(BaseDic::getCode, entity.getCode())
                .ne(entity.getId() != null, BaseDic::getId, entity.getId())
        );
        return result > 0;
    }

    /**
     * Deletes the dictionary and all of its items. Built-in dictionaries cannot be deleted.
     */
    @Transactional(rollbackFor = Exception.class)
    public void deleteDicById(Long id) {
        deleteDic(baseMapper.selectById(id));
    }

    /**
     * Deletes the dictionary and all of its items. Built-in dictionaries cannot be deleted.
     */
    @Transactional(rollbackFor = Exception.class)
    public void deleteDicByCode(String code) {
        deleteDic(findByCode(code));
    }

    private void deleteDic(BaseDic dic) {
        if (dic == null) {
            throw new BizException("字典不存在");
        }
        if (dic.getEmbed() == Embed.Y) {
            throw new BizException("内置字典不允许删除");
        }
        baseMapper.deleteById(dic.getId());
        // deleteByDicCode clears the item cache.
        dicItemService.deleteByDicCode(dic.getCode());
    }

    /**
     * Built-in items cannot be deleted. Only the row with this id is removed.
     */
    @CacheEvict(value = ITEM_CACHE_NAME, allEntries = true)
    public void deleteDicItem(Long id) {
        BaseDicItem item = dicItemService.getById(id);
        if (item == null) {
            throw new BizException("字典项不存在");
        }
        if (item.getEmbed() == Embed.Y) {
            throw new BizException("内置字典项不允许删除");
        }
        dicItemService.removeById(id);
    }

    /**
     * Each item gets its position in the list as its order number: the first id 0, the next 1.
     */
    @CacheEvict(value = ITEM_CACHE_NAME, allEntries = true)
    @Transactional(rollbackFor = Exception.class)
    public void updateItemsOrder(List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        List<BaseDicItem> items = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            BaseDicItem item = new BaseDicItem();
            item.setId(ids.get(i));
            item.setOrderNo(i);
            items.add(item);
        }
        dicItemService.updateBatchById(items);
    }

    /**
     * Goes through BaseDicItemService, so the list comes from its cache once read.
     */
    public List<BaseDicItem> listItemsByDicCode(String dicCode) {
        return dicItemService.listItemsByDicCode(dicCode);
    }
}
