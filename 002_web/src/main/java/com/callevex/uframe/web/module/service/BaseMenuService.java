/*
 * Maintains menus and builds menu trees for display and role-based access. Saving enforces a
 * unique menu code and keeps stored built-in flags and codes, while deleting refuses built-in
 * menus. Users for whom isNormalUser is true see only enabled menus granted to their roles through
 * BaseRoleUserService and BaseRolePermService. Other users see the full set. Repositioning
 * rewrites only the moved menu's parent code and order number.
 */
package com.callevex.uframe.web.module.service;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.callevex.uframe.common.util.TreeUtil;
import com.callevex.uframe.web.base.service.BaseRolePermService;
import com.callevex.uframe.web.base.service.BaseRoleUserService;
import com.callevex.uframe.web.common.exception.BizException;
import com.callevex.uframe.web.config.security.LoginUser;
import com.callevex.uframe.web.module.entity.BaseMenu;
import com.callevex.uframe.web.module.enums.Embed;
import com.callevex.uframe.web.module.enums.Enabled;
import com.callevex.uframe.web.module.enums.FunctionType;
import com.callevex.uframe.web.module.mapper.BaseMenuMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BaseMenuService extends ServiceImpl<BaseMenuMapper, BaseMenu> {


    @Autowired
    private BaseRoleUserService baseRoleUserService;

    @Autowired
    private BaseRolePermService baseRolePermService;

    /**
     * A menu with no parent code gets "0". The duplicate check runs before the built-in handling
     * and the write.
     */
    public BaseMenu saveMenu(BaseMenu entity) {
        if (StrUtil.isEmpty(entity.getPcode())) {
            entity.setPcode("0");
        }

        if (hasRepeat(entity)) {
            throw new BizException("菜单编码重复");
        }

        if (entity.getId() == null) {
            entity.setEmbed(Embed.N);
        } else {
            //防止改变内置属性
            BaseMenu exist = baseMapper.selectById(entity.getId());
            // The built-in flag always stays as stored; the code is restored only when the stored
            // row is built-in.
            entity.setEmbed(exist == null ? Embed.N : exist.getEmbed());
            if (exist != null && exist.getEmbed() == Embed.Y) {
                entity.setCode(exist.getCode());
            }
        }
        this.saveOrUpdate(entity);
        return entity;
    }

    /**
     * Built-in menus are refused; otherwise only the row with this id is deleted through the
     * mapper.
     */
    public void deleteMenu(Long id) {
        BaseMenu entity = baseMapper.selectById(id);
        if (entity == null) {
            throw new BizException("菜单不存在");
        }
        if (entity.getEmbed() == Embed.Y) {
            throw new BizException("内置菜单不允许删除");
        }
        baseMapper.deleteById(id);
    }

    /**
     * A non-blank type selects menus of that type plus COMMON ones. A blank or null type applies
     * no type filter, so every menu, enabled or not, comes back sorted by orderNo.
     */
    public List<BaseMenu> allMenuTree(String functionType) {
        List<BaseMenu> list = baseMapper.selectList(new QueryWrapper<BaseMenu>().lambda()
                .in(StrUtil.isNotBlank(functionType), BaseMenu::getMenuType, functionType, FunctionType.COMMON.name())
                .orderByAsc(BaseMenu::getOrderNo));
        return TreeUtil.buildTree(list);
    }

    /**
     * Roles lead to granted menu ids, which restrict an enabled-only query. Returns null rather
     * than an empty list when the user has no roles or the roles grant no menus.
     */
    public List<BaseMenu> allUsableMenuTree(LoginUser loginUser) {
        List<Long> roleIds = baseRoleUserService.getRoleIdList(loginUser.getUserId());
        if (roleIds == null || roleIds.isEmpty()) {
            return null;
        }
        List<Long> menuList = baseRolePermService.getMenuList(roleIds);
        if (menuList == null || menuList.isEmpty()) {
            return null;
        }
        List<BaseMenu> list = baseMapper.selectList(new QueryWrapper<BaseMenu>().lambda()
                .eq(BaseMenu::getEnabled, Enabled.Y)
                .in(menuList != null && !menuList.isEmpty(), BaseMenu::getId, menuList)
                .orderByAsc(BaseMenu::getOrderNo));
        return TreeUtil.buildTree(list, true);
    }

    /**
     * Users for whom isNormalUser is false get the full tree, with no enabled filter.
     */
    public List<BaseMenu> userMenuTree(LoginUser loginUser) {
        if (loginUser.isNormalUser()) {
            return allUsableMenuTree(loginUser);
        }

        return allMenuTree(null);
    }

    public List<BaseMenu> findMenusByRoleId(Long roleId) {
        return baseMapper.findMenusByRoleId(roleId);
    }

    /**
     * Codes must be unique across all menus, with the menu's own id excluded on update.
     */
    private boolean hasRepeat(BaseMenu entity) {
        Integer result = baseMapper.selectCount(new QueryWrapper<BaseMenu>()
                .lambda().eq(BaseMenu::getCode, entity.getCode())
                .ne(entity.getId() != null, BaseMenu::getId, entity.getId())
        );
        return result > 0;
    }

    public List<BaseMenu> findMenusByUserId(Long userId) {
        return baseMapper.findMenusByUserId(userId);
    }

    public List<BaseMenu> findMenuTreeByUserId(Long userId) {
        List<BaseMenu> list = baseMapper.findMenusByUserId(userId);
        return TreeUtil.buildTree(list);
    }


    /**
     * append makes source a child of target. top and bottom make it target's sibling with orderNo
     * one below or above; for example, target 5 gives 4 or 6. Siblings are not renumbered, and
     * only source is saved.
     */
    public void adjustLevel(BaseMenu target, BaseMenu source, String point) {
        if ("append".equals(point)) {
            source.setPcode(target.getCode());
        } else if ("top".equals(point)) {
            source.setPcode(target.getPcode());
            source.setOrderNo(target.getOrderNo() - 1);
        } else if ("bottom".equals(point)) {
            source.setPcode(target.getPcode());
            source.setOrderNo(target.getOrderNo() + 1);
        } else {
            throw new BizException("不匹配的调整类型:" + point);
        }
        saveOrUpdate(source);
    }
}
