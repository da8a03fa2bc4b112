/*
 * Manages roles through MyBatis-Plus: paged listing per organization, saving with a unique-code
 * check, and cascading removal. saveRole runs hasRepeat before saveOrUpdate. removeRole clears the
 * role's user links and permission links through the two injected services before it deletes the
 * role row itself.
 */
package com.callevex.uframe.web.base.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.callevex.uframe.web.base.entity.BaseRole;
import com.callevex.uframe.web.base.mapper.BaseRoleMapper;
import com.callevex.uframe.web.common.exception.BizException;
import com.callevex.uframe.web.common.model.PageRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 角色 服务接口
 */
@Service
public class BaseRoleService extends ServiceImpl<BaseRoleMapper, BaseRole> {

    @Autowired
    BaseRoleUserService roleUserService;

    @Autowired
    BaseRolePermService rolePermService;

    /**
     * 分页查询组织机构下的角色
     *
     * @param pageRequest 分页对象
     * @param orgId       组织机构ID
     * @return 分页对象
     */
    public PageRequest pageRoleByOrgId(PageRequest pageRequest, Long orgId) {
        // selectPage writes the records and total into the passed request itself, which is why the
        // same object is returned. Ids sort descending, so the highest id comes first.
        baseMapper.selectPage(pageRequest, new QueryWrapper<BaseRole>().lambda()
                .eq(BaseRole::getOrgId, orgId)
                .orderByDesc(BaseRole::getId));
        return pageRequest;
    }

    /**
     * 保存或更新角色
     *
     * @param entity 角色
     * @return 角色
     */
    public BaseRole saveRole(BaseRole entity) {
        if (hasRepeat(entity)) {
            throw new BizException("角色编码重复");
        }
        // Chooses insert or update from the entity's id.
        this.saveOrUpdate(entity);
        return entity;
    }

    /**
     * 删除角色, 同时删除其人员和权限
     *
     * @param id 角色ID
     */
    @Transactional(rollbackFor = Exception.class)
    public void removeRole(Long id) {
        // The links are removed first, and all three deletes share one transaction, so an
        // exception in any of them rolls back the others.
        roleUserService.removeRoleUsersByRoleId(id);
        rolePermService.removeRolePermsByRoleId(id);
        removeById(id);
    }

    /**
     * 判断角色编码重复, 更新时排除自身
     */
    private boolean hasRepeat(BaseRole entity) {
        Integer result = baseMapper.selectCount(new QueryWrapper<BaseRole>().lambda()
                .eq(BaseRole::getCode, entity.getCode())
                .ne(entity.getId() != null, BaseRole::getId, entity.getId()));
        return result > 0;
    }
}
