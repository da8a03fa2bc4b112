/*
 * Service for the organization tree. It lists organizations as a tree ordered by orderNo, saves
 * one after a code uniqueness check, and deletes an organization with all its descendants.
 * Descendants are found in memory by following pcode links outward from the organization's code,
 * one level at a time.
 */
package com.callevex.uframe.web.base.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.callevex.uframe.common.util.TreeUtil;
import com.callevex.uframe.web.base.entity.BaseOrg;
import com.callevex.uframe.web.base.mapper.BaseOrgMapper;
import com.callevex.uframe.web.common.exception.BizException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 组织机构 服务接口
 * 机构之间以 code/pcode 关联, 顶级机构的 pcode 为 "0"
 */
@Service
public class BaseOrgService extends ServiceImpl<BaseOrgMapper, BaseOrg> {

    /**
     * 组织机构树
     *
     * @return 树形机构列表
     */
    public List<BaseOrg> tree() {
        // Roots keep orderNo order because TreeUtil adds them in input order. Organizations whose
        // parent is missing are left out.
        return TreeUtil.buildTree(baseMapper.selectList(new QueryWrapper<BaseOrg>().lambda()
                .orderByAsc(BaseOrg::getOrderNo)));
    }

    /**
     * 保存或更新组织机构
     *
     * @param entity 组织机构
     * @return 组织机构
     */
    public BaseOrg saveOrg(BaseOrg entity) {
        if (hasRepeat(entity)) {
            throw new BizException("组织机构编码重复");
        }
        // Inserts or updates depending on whether the id is set and found.
        this.saveOrUpdate(entity);
        return entity;
    }

    /**
     * 删除组织机构及其下级机构
     *
     * @param id 组织机构ID
     */
    @Transactional(rollbackFor = Exception.class)
    public void deleteOrg(Long id) {
        if (baseMapper.selectById(id) == null) {
            throw new BizException("组织机构不存在");
        }
        // The check above makes a missing id an error, and the whole subtree is removed in one
        // transaction.
        removeByIds(getOrgIdsStartWith(id));
    }

    /**
     * 查询机构及其所有下级机构的ID
     *
     * @param orgId 机构ID
     * @return 机构ID集合, 至少包含 orgId 本身
     */
    public List<Long> getOrgIdsStartWith(Long orgId) {
        List<Long> ids = new ArrayList<>();
        ids.add(orgId);
        BaseOrg org = baseMapper.selectById(orgId);
        if (org == null) {
            return ids;
        }
        // Only id, code and pcode are loaded, once, for the whole walk.
        List<BaseOrg> all = baseMapper.selectList(new QueryWrapper<BaseOrg>().lambda()
                .select(BaseOrg::getId, BaseOrg::getCode, BaseOrg::getPcode));
        // 按层向下查找, codes 为当前一层的机构编码
        List<String> codes = new ArrayList<>();
        codes.add(org.getCode());
        // For example, codes [01] picks children 0101 and 0102, then codes [0101, 0102] picks
        // their children, and an empty level ends the loop. Checking ids stops a pcode cycle from
        // looping forever.
        while (!codes.isEmpty()) {
            List<String> next = new ArrayList<>();
            for (BaseOrg one : all) {
                if (one.getPcode() != null && codes.contains(one.getPcode()) && !ids.contains(one.getId())) {
                    ids.add(one.getId());
                    next.add(one.getCode());
                }
            }
            codes = next;
        }
        return ids;
    }

    /**
     * 判断机构编码重复, 更新时排除自身
     *
     * @param entity 组织机构
     * @return true 重复
     */
    private boolean hasRepeat(BaseOrg entity) {
        Integer result = baseMapper.selectCount(new QueryWrapper<BaseOrg>().lambda()
                .eq(BaseOrg::getCode, entity.getCode())
                .ne(entity.getId() != null, BaseOrg::getId, entity.getId()));
        // Counts other organizations with the same code. On update the entity's own id is
        // excluded, so keeping its code is not a repeat.
        return result > 0;
    }
}
