/*
 * Serves the role-to-user mapping table: it pages the users inside a role, or the users a role can
 * still take, and it adds, removes and looks up mappings. The two paging methods build join
 * wrappers that copy user, org and dept names onto the result rows and fill the caller's page
 * object. Add and remove both do nothing on an empty id array. Role lookups by user come as
 * strings or as longs.
 */
package com.callevex.uframe.web.base.service;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.callevex.uframe.mybatis.wrapper.JoinLambdaWrapper;
import com.callevex.uframe.web.base.entity.BaseDept;
import com.callevex.uframe.web.base.entity.BaseOrg;
import com.callevex.uframe.web.base.entity.BaseRoleUser;
import com.callevex.uframe.web.base.entity.BaseUser;
import com.callevex.uframe.web.base.mapper.BaseRoleUserMapper;
import com.callevex.uframe.web.base.mapper.BaseUserMapper;
import com.callevex.uframe.web.common.model.PageRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 角色与用户对应服务类
 * </p>
 *
 */
@Service
public class BaseRoleUserService extends ServiceImpl<BaseRoleUserMapper, BaseRoleUser> {

    /**
     * Used only by pageUsersNotInRole, whose result rows are user rows rather than mapping rows.
     */
    @Autowired
    private BaseUserMapper userMapper;

    /**
     * Supplies the org id list that limits which users pageUsersNotInRole may return.
     */
    @Autowired
    BaseOrgService orgService;

    /**
     * 分页查询角色人员
     *
     * @param pageRequest 分页对象
     * @param roleId      角色ID
     * @param search      查询关键字
     * @return 分页对象
     */
    public PageRequest<BaseRoleUser> pageUsersInRole(PageRequest pageRequest, Long roleId, String search) {

        // Left joins keep a mapping row even when its user, org or dept row is missing; the copied
        // name fields are then null.
        JoinLambdaWrapper<BaseRoleUser> joinWrapper = new JoinLambdaWrapper<>();
        // The keyword filter on user name is applied only when search is non-empty, so a blank
        // search pages every user in the role.
        joinWrapper.selectAll(BaseRoleUser.class)
                .selectAs(BaseUser::getFullName, BaseRoleUser::getFullName)
                .selectAs(BaseUser::getUserName, BaseRoleUser::getUserName)
                .selectAs(BaseUser::getAccountNo, BaseRoleUser::getAccountNo)
                .selectAs(BaseOrg::getName, BaseRoleUser::getOrgName)
                .selectAs(BaseDept::getName, BaseRoleUser::getDeptName)
                .leftJoin(BaseUser.class, BaseUser::getUserId, BaseRoleUser::getUserId)
                .leftJoin(BaseOrg.class, BaseOrg::getId, BaseUser::getOrgId)
                .leftJoin(BaseDept.class, BaseDept::getId, BaseUser::getDeptId)
                .like(StrUtil.isNotEmpty(search), BaseUser::getUserName, search)
                .eq(BaseRoleUser::getRoleId, roleId)
                .orderByDesc(BaseUser::getUserId);

        // The page is filled into pageRequest itself, so the same object is returned rather than
        // the mapper's result.
        baseMapper.selectJoinPage(pageRequest, BaseRoleUser.class, joinWrapper);
        return pageRequest;
    }

    /**
     * 分页查询角色不包含的人员
     *
     * @param roleMutex   角色互斥，为true时排除已拥有任意角色的人员
     * @param pageRequest 分页对象
     * @param roleId      角色ID
     * @param orgId       机构
     * @param search      查询关键字
     * @return 分页对象
     */
    public PageRequest pageUsersNotInRole(boolean roleMutex, PageRequest pageRequest, Long roleId, Long orgId, String search) {

        // Users are kept only if their org id is in this list, which confines the page to the orgs
        // it names.
        List<Long> orgIds = orgService.getOrgIdsStartWith(orgId);

        JoinLambdaWrapper<BaseUser> joinWrapper = new JoinLambdaWrapper<>();
        // The first notInSql always drops users already in this role. The second runs only when
        // roleMutex is true and drops users who hold any role at all.
        joinWrapper.selectAll(BaseUser.class)
                .selectAs(BaseOrg::getName, BaseUser::getOrgName)
                .selectAs(BaseDept::getName, BaseUser::getDeptName)
                .leftJoin(BaseOrg.class, BaseOrg::getId, BaseUser::getOrgId)
                .leftJoin(BaseDept.class, BaseDept::getId, BaseUser::getDeptId)
                .notInSql(BaseUser::getUserId, "select user_id from base_role_user where role_id=" + roleId)
                .notInSql(roleMutex, BaseUser::getUserId, "select distinct user_id from base_role_user")
                .in(BaseUser::getOrgId, orgIds)
                .like(StrUtil.isNotEmpty(search), BaseUser::getUserName, search)
                .orderByDesc(BaseUser::getUserId);

        // Queries through the user mapper because the rows are users; the page is again filled in
        // place.
        userMapper.selectJoinPage(pageRequest, BaseUser.class, joinWrapper);
        return pageRequest;
    }

    /**
     * 添加角色下人员
     *
     * @param roleId  角色ID
     * @param userIds 人员ID
     */
    public void moveInRoleUsers(Long roleId, Long[] userIds) {

        // A null or empty array returns before any entity is built or the database is touched.
        if (ArrayUtil.isEmpty(userIds)) {
            return;
        }

        List<BaseRoleUser> roleUserList = new ArrayList<>();
        for (Long userId : userIds) {
            BaseRoleUser roleUser = new BaseRoleUser();
            roleUser.setRoleId(roleId);
            roleUser.setUserId(userId);
            roleUserList.add(roleUser);
        }
        // Each entity carries only the role and user ids.
        this.saveOrUpdateBatch(roleUserList);
    }

    /**
     * 移除角色下人员
     *
     * @param roleId  角色ID
     * @param userIds 人员ID
     */
    public void moveOutRoleUsers(Long roleId, Long[] userIds) {

        // A null or empty array returns at once, so no delete runs with an empty user list.
        if (ArrayUtil.isEmpty(userIds)) {
            return;
        }

        // Only mappings that match both the role and one of the given users are deleted. Other
        // users' rows in the same role stay.
        baseMapper.delete(new QueryWrapper<BaseRoleUser>()
                .lambda()
                .eq(BaseRoleUser::getRoleId, roleId)
                .in(BaseRoleUser::getUserId, userIds)
        );
    }

    /**
     * 根据角色ID清空该角色下所有人员
     *
     * @param roleId 角色ID
     */
    public void removeRoleUsersByRoleId(Long roleId) {

        // Unlike moveOutRoleUsers, there is no user filter here: every mapping of the role is
        // deleted.
        baseMapper.delete(new QueryWrapper<BaseRoleUser>()
                .lambda()
                .eq(BaseRoleUser::getRoleId, roleId)
        );
    }

    /**
     * 根据用户ID查询对应的角色ID
     *
     * @param userId 用户ID
     * @return 包含角色ID集合
     */
    public List<String> getRoleIds(Long userId) {
        List<BaseRoleUser> list = baseMapper.selectList(
                new QueryWrapper<BaseRoleUser>().lambda()
                        .eq(BaseRoleUser::getUserId, userId)
        );
        // Same query as getRoleIdList, but each role id is turned into a string. A user with no
        // mappings gets an empty list.
        return list.stream().map(s -> s.getRoleId().toString()).collect(Collectors.toList());
    }

    /**
     * 根据用户ID查询对应的角色ID
     *
     * @param userId 用户ID
     * @return 包含角色ID集合
     */
    public List<Long> getRoleIdList(Long userId) {
        List<BaseRoleUser> list = baseMapper.selectList(
                new QueryWrapper<BaseRoleUser>().lambda()
                        .eq(BaseRoleUser::getUserId, userId)
        );
        // Gives the role ids as Long values, one per mapping row, in the order the query returns
        // them.
        return list.stream().map(BaseRoleUser::getRoleId).collect(Collectors.toList());
    }
}
