/*
 * Service for a role's menu permissions. It lists a role's menus for the assignment screen,
 * optionally narrowed by permission mutex, replaces a role's whole menu set, and collects the menu
 * ids of several roles. Saving removes all of a role's rows and inserts new ones built from the
 * current menus, inside one transaction.
 */
package com.callevex.uframe.web.base.service;

import cn.hutool.core.util.ArrayUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.callevex.uframe.web.base.entity.BaseRole;
import com.callevex.uframe.web.base.entity.BaseRolePerm;
import com.callevex.uframe.web.base.mapper.BaseRolePermMapper;
import com.callevex.uframe.web.common.exception.BizException;
import com.callevex.uframe.web.module.entity.BaseMenu;
import com.callevex.uframe.web.module.enums.FunctionType;
import com.callevex.uframe.web.module.mapper.BaseMenuMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 角色权限(菜单) 服务接口
 */
@Service
public class BaseRolePermService extends ServiceImpl<BaseRolePermMapper, BaseRolePerm> {

    @Autowired
    BaseMenuMapper menuMapper;

    /**
     * 角色已分配的菜单(启用的), 用于权限分配界面
     *
     * @param permissionMutex 权限互斥, 为true时只返回角色类型及 COMMON 类型的菜单
     * @param baseRole        角色
     * @param roleId          角色ID
     * @return 菜单列表(平铺)
     */
    public List<BaseMenu> roleMenuList(boolean permissionMutex, BaseRole baseRole, Long roleId) {
        // The role arrives already loaded; only roleId is used for the menu query.
        if (baseRole == null) {
            throw new BizException("角色不存在");
        }
        List<BaseMenu> menus = menuMapper.findMenusByRoleId(roleId);
        if (!permissionMutex) {
            return menus;
        }
        // For example, a role of type AUDIT keeps AUDIT and COMMON menus and drops BIZ ones, and a
        // menu with no type is dropped.
        return menus.stream()
                .filter(menu -> menu.getMenuType() == FunctionType.COMMON
                        || (menu.getMenuType() != null && menu.getMenuType().name().equals(baseRole.getRoleType())))
                .collect(Collectors.toList());
    }

    /**
     * 保存角色的菜单, 先清空再写入 perm_id 与 perm_code
     *
     * @param roleId  角色ID
     * @param menuIds 菜单ID(含半选状态的上级菜单)
     */
    @Transactional(rollbackFor = Exception.class)
    public void saveRoleMenus(Long roleId, Long[] menuIds) {
        // Removal comes first, so an empty or null menuIds leaves the role with no menus.
        removeRolePermsByRoleId(roleId);
        if (ArrayUtil.isEmpty(menuIds)) {
            return;
        }
        List<BaseRolePerm> perms = new ArrayList<>();
        // Ids with no matching menu produce no row, and a repeated id yields one row since the
        // lookup is a single IN query. permCode is taken from the menu at this moment.
        for (BaseMenu menu : menuMapper.selectBatchIds(Arrays.asList(menuIds))) {
            BaseRolePerm perm = new BaseRolePerm();
            perm.setRoleId(roleId);
            perm.setPermId(menu.getId());
            perm.setPermCode(menu.getCode());
            perms.add(perm);
        }
        this.saveBatch(perms);
    }

    /**
     * 角色拥有的菜单ID(去重)
     *
     * @param roleIds 角色ID集合
     * @return 菜单ID集合
     */
    public List<Long> getMenuList(List<Long> roleIds) {
        // distinct keeps the first occurrence, so a menu shared by several roles appears once.
        return baseMapper.selectList(new QueryWrapper<BaseRolePerm>().lambda()
                        .in(BaseRolePerm::getRoleId, roleIds))
                .stream().map(BaseRolePerm::getPermId).distinct().collect(Collectors.toList());
    }

    /**
     * 清空角色的全部权限
     *
     * @param roleId 角色ID
     */
    public void removeRolePermsByRoleId(Long roleId) {
        baseMapper.delete(new QueryWrapper<BaseRolePerm>().lambda()
                .eq(BaseRolePerm::getRoleId, roleId));
    }
}
