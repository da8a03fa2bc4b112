package com.callevex.uframe.web.base.service;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.callevex.uframe.common.util.TreeUtil;
import com.callevex.uframe.web.base.entity.BaseDept;
import com.callevex.uframe.web.base.entity.BaseOrg;
import com.callevex.uframe.web.base.mapper.BaseDeptMapper;
import com.callevex.uframe.web.common.exception.BizException;
import com.callevex.uframe.web.module.enums.Enabled;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 部门信息 服务接口
 */
@Service
public class BaseDeptService extends ServiceImpl<BaseDeptMapper, BaseDept> {

  @Autowired
  BaseOrgService orgService;

  public BaseDept get(Long id) {
    return baseMapper.selectById(id);
  }

  public void delete(Long id) {
    baseMapper.deleteById(id);
  }

  /**
   * 部门保存或更新
   *
   * @param entity 部门
   * @return 部门
   */
  public BaseDept saveDept(BaseDept entity) {
    // 校验orgId真实性
    if (entity.getOrgId() != null) {
      // An orgId is optional, but if one is given it must point to an existing organization.
      BaseOrg org = orgService.getById(entity.getOrgId());
      if (org == null) {
        throw new BizException("所属组织机构不存在");
      }
    }
    // The duplicate check runs on the code as submitted, before the parent code gets its default.
    if (this.hasRepeat(entity)) {
      throw new BizException("部门编码重复");
    }
    // An empty parent code is stored as "0", so every saved department carries a parent code.
    if (StrUtil.isEmpty(entity.getPcode())) {
      entity.setPcode("0");
    }
    this.saveOrUpdate(entity);
    return entity;
  }

  /**
   * 根据code查询
   *
   * @param code 部门编码
   * @return 部门
   */
  public BaseDept selectByCode(String code) {
    return baseMapper.selectOne(new QueryWrapper<BaseDept>().lambda()
      .eq(BaseDept::getCode, code)
    );
  }

  /**
   * 部门树查询
   *
   * @param orgId  机构id
   * @param search 检索字符
   * @return 部门列表
   */
  public List<BaseDept> tree(Long orgId, String search) {
    // Only departments of this org are returned. A non-empty search filters fullName by substring,
    // and the flat result is then assembled into a tree; a match whose parent did not match is a root.
    return TreeUtil.buildTree(baseMapper.selectList(new QueryWrapper<BaseDept>().lambda()
      .eq(BaseDept::getOrgId, orgId)
      .like(StrUtil.isNotEmpty(search), BaseDept::getFullName, search)), StrUtil.isNotEmpty(search));
  }

  /**
   * 判断部门编码重复
   *
   * @param entity 部门
   * @return true 重复
   */
  public boolean hasRepeat(BaseDept entity) {
    // Only enabled departments count, so a disabled department's code can be reused. On update the
    // row's own id is excluded, so saving an unchanged code is not a duplicate.
    Integer result = baseMapper.selectCount(new QueryWrapper<BaseDept>().lambda()
      .eq(BaseDept::getCode, entity.getCode())
      .eq(BaseDept::getEnabled, Enabled.Y)
      .ne(entity.getId() != null, BaseDept::getId, entity.getId())
    );
    return result > 0;
  }
}
