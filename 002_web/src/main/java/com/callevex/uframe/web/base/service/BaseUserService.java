/*
 * Manages user accounts through the mapper. It offers paged and single lookups that join in org
 * and department names, saving with a check that login names are unique, password, avatar and
 * status changes, and reading or writing the logged-in account's own profile. Profile methods
 * branch on the session's user type: super admins are described from the session alone, devops
 * accounts come from the devopser service, and ordinary users come from the user table. Failed
 * logins are counted in an in-memory map: addBadPasswordCount raises the count and locks the
 * account at the limit, while cleanBadPasswordCount and unlocking through changeUserStatus clear
 * it.
 */
package com.callevex.uframe.web.base.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.callevex.uframe.mybatis.wrapper.JoinLambdaWrapper;
import com.callevex.uframe.web.base.entity.BaseDept;
import com.callevex.uframe.web.base.entity.BaseDevopser;
import com.callevex.uframe.web.base.entity.BaseOrg;
import com.callevex.uframe.web.base.entity.BaseUser;
import com.callevex.uframe.web.base.enums.Sex;
import com.callevex.uframe.web.base.enums.UserStatus;
import com.callevex.uframe.web.base.mapper.BaseUserMapper;
import com.callevex.uframe.web.base.model.UserDetailInfo;
import com.callevex.uframe.web.common.entity.BaseEntity;
import com.callevex.uframe.web.common.entity.Deleted;
import com.callevex.uframe.web.common.enums.BaseParamEnum;
import com.callevex.uframe.web.common.exception.BizException;
import com.callevex.uframe.web.common.model.LoginUserInfo;
import com.callevex.uframe.web.common.model.PageRequest;
import com.callevex.uframe.web.common.util.PasswordUtil;
import com.callevex.uframe.web.config.security.LoginUser;
import com.callevex.uframe.web.module.UFrameModuleManager;
import com.callevex.uframe.web.module.enums.Enabled;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * 用户Service
 */
@Service
public class BaseUserService extends ServiceImpl<BaseUserMapper, BaseUser> {

    /**
     * Matched against the PASSWORD_TYPE parameter in getNewPassword.
     */
    public static final String PASSWORD_TYPE_RANDOM = "RANDOM";
    public static final String PASSWORD_TYPE_DEFAULT = "DEFAULT";

    /**
     * Maps a login name to its failed-password count since the last clear. ConcurrentHashMap.merge
     * keeps each increment atomic when logins run at the same time. The counts live only in this
     * instance's memory, so they are lost on restart.
     */
    private Map<String, Integer> badPasswordMap = new ConcurrentHashMap<>();

    @Autowired
    PasswordEncoder passwordEncoder;

    @Autowired
    BaseOrgService orgService;

    @Autowired
    UFrameModuleManager moduleManager;

    @Autowired
    BaseRoleUserService roleUserService;

    @Autowired
    BaseDevopserService devopserService;

    /**
     * 分页查询用户
     */
    public PageRequest pageUserByOrgId(PageRequest pageRequest, Long orgId, String search) {
        // 查询出所有包含的ORGID
        List<Long> orgIds = orgService.getOrgIdsStartWith(orgId);

        // Fills the given pageRequest in place, which is why that same object is returned. Left
        // joins keep users that have no org or department, with null names. The name filter
        // applies only when search is non-empty, deleted rows are excluded, and the newest user
        // ids come first.
        baseMapper.selectJoinPage(pageRequest, BaseUser.class,
                new JoinLambdaWrapper<BaseUser>()
                        .selectAll(BaseUser.class)
                        .selectAs(BaseOrg::getName, BaseUser::getOrgName)
                        .selectAs(BaseDept::getName, BaseUser::getDeptName)
                        .leftJoin(BaseOrg.class, BaseOrg::getId, BaseUser::getOrgId)
                        .leftJoin(BaseDept.class, BaseDept::getId, BaseUser::getDeptId)
                        .in(BaseUser::getOrgId, orgIds)
                        .like(StrUtil.isNotEmpty(search), BaseUser::getUserName, search)
                        .eq(BaseEntity::getDeleted, Deleted.NO)
                        .orderByDesc(BaseUser::getUserId)
        );
        return pageRequest;
    }

    public BaseUser loadUserByUsername(String username) {
        // Only enabled users match here; findByUserName below ignores the enabled flag.
        return baseMapper.selectOne(new QueryWrapper<BaseUser>().lambda()
                .eq(BaseUser::getUserName, username)
                .eq(BaseUser::getEnabled, Enabled.Y));
    }

    public LoginUserInfo getLoginUserInfo(LoginUser loginUser) {
        return new LoginUserInfo();
    }

    public BaseUser findByUserName(String userName) {
        return baseMapper.selectOne(new QueryWrapper<BaseUser>().lambda()
                .eq(BaseUser::getUserName, userName));
    }

    /**
     * 保存用户
     *
     * @param entity 用户信息
     */
    public BaseUser saveUser(BaseUser entity) {
        // hasRepeat leaves out this user's own id when updating, so re-saving an unchanged name is
        // not counted as a duplicate.
        if (hasRepeat(entity)) {
            throw new BizException("用户登录账号重复");
        }
        // A null id means a new user, so it is inserted; any other id updates that row by id.
        if (entity.getUserId() == null) {
            baseMapper.insert(entity);
        } else {
            baseMapper.updateById(entity);
        }
        return entity;
    }

    public void changePassword(Long userId, String oldPassword, String newPassword) {
        BaseUser user = baseMapper.selectById(userId);
        if (user == null) {
            throw new BizException("用户不存在");
        }
        // The raw old password is checked against the stored hash before the new one is encoded
        // and saved, together with the time of the change.
        if (!passwordEncoder.matches(oldPassword, user.getUserPwd())) {
            throw new BizException("原密码不匹配");
        }
        user.setUserPwd(encodePassword(newPassword));
        user.setPwdModifyTime(new Date());
        baseMapper.updateById(user);
    }

    public void changeAvatar(LoginUser loginUser, String avatar) {
        BaseUser user = baseMapper.selectById(loginUser.getUserId());
        if (user == null) {
            throw new BizException("用户不存在");
        }
        user.setAvatar(avatar);
        baseMapper.updateById(user);
        // Also updates the session's LoginUser, so the current session shows the new avatar
        // without logging in again.
        loginUser.setAvatar(avatar);
    }

    public void changeUserStatus(Long userId, UserStatus status) {
        BaseUser user = baseMapper.selectById(userId);
        if (user == null) {
            throw new BizException("用户不存在");
        }
        // The side effect depends on the status being left, not the new one. Leaving LOCK clears
        // the failed-login count so the user starts with the full number of tries. Leaving DORMANT
        // resets the last-login time to now.
        switch (user.getUserStatus()) {
            case LOCK:
                this.cleanBadPasswordCount(user.getUserName());
                break;
            case DORMANT:
                user.setLastLoginTime(new Date());
                break;
        }
        // The requested status is written in every case, even when it equals the current one.
        user.setUserStatus(status);
        baseMapper.updateById(user);
    }

    public void resetPassword(Long userId, String password) {
        BaseUser user = baseMapper.selectById(userId);
        if (user == null) {
            throw new BizException("用户不存在");
        }
        // Unlike changePassword, the old password is not checked, so this is meant for
        // administrators.
        user.setUserPwd(encodePassword(password));
        // 置空修改密码的时间
        user.setPwdModifyTime(null);
        baseMapper.updateById(user);
    }

    /**
     * 删除用户
     *
     * @param id 用户ID
     */
    public void deleteUser(Long id) {
        removeById(id);
    }

    public UserDetailInfo currentUserInfo(LoginUser loginUser) {
        UserDetailInfo info = null;
        // USER and any unlisted type both read the joined user row.
        switch (loginUser.getUserType()) {
            case SUPERADMIN:
                info = new UserDetailInfo();
                // Super admins have no stored record, so every field comes from the session. Org
                // and department are shown as "无", and sex is fixed to M.
                info.setUserType(loginUser.getUserType())
                        .setUserId(loginUser.getUserId())
                        .setDeptId(loginUser.getDeptId())
                        .setFullName(loginUser.getFullName())
                        .setNickName(loginUser.getUsername())
                        .setOrgName("无")
                        .setDeptName("无")
                        .setAvatar(loginUser.getAvatar())
                        .setSex(Sex.M)
                        .setUserName(loginUser.getUsername());
                break;
            case DEVOPS:
                BaseDevopser devopser = devopserService.getById(loginUser.getUserId());
                if (devopser == null) {
                    throw new BizException("用户不存在");
                }
                info = new UserDetailInfo();
                BeanUtil.copyProperties(devopser, info);
                // Devops accounts have no full name of their own, so their user name is used.
                info.setFullName(devopser.getUserName())
                        .setUserType(loginUser.getUserType())
                        .setOrgName("无")
                        .setDeptName("无");
                break;
            case USER:
            default:
                BaseUser baseUser = baseMapper.selectJoinOne(BaseUser.class,
                        new JoinLambdaWrapper<BaseUser>()
                                .selectAll(BaseUser.class)
                                .selectAs(BaseOrg::getName, BaseUser::getOrgName)
                                .selectAs(BaseDept::getName, BaseUser::getDeptName)
                                .leftJoin(BaseOrg.class, BaseOrg::getId, BaseUser::getOrgId)
                                .leftJoin(BaseDept.class, BaseDept::getId, BaseUser::getDeptId)
                                .eq(BaseEntity::getDeleted, Deleted.NO)
                                .eq(BaseUser::getUserId, loginUser.getUserId())
                );
                if (baseUser == null) {
                    throw new BizException("用户不存在");
                }
                info = new UserDetailInfo();
                // The joined org and dept names are transient fields: copy them too.
                BeanUtil.copyProperties(baseUser, info, CopyOptions.create().setTransientSupport(false));
                info.setUserType(loginUser.getUserType());
                break;
        }
        return info;
    }

    /**
     * Counts rows that have the same login name. When the entity has an id, that row is excluded;
     * for example, renaming user 7 to a name only user 7 holds gives 0, so this returns false.
     */
    public boolean hasRepeat(BaseUser entity) {
        Integer result = baseMapper.selectCount(
                new QueryWrapper<BaseUser>().lambda()
                        .eq(BaseUser::getUserName, entity.getUserName())
                        .ne(entity.getUserId() != null, BaseUser::getUserId, entity.getUserId())
        );
        return result > 0;
    }

    public void saveCurrentUserInfo(LoginUser loginUser, UserDetailInfo userDetailInfo) {
        // Rejects saving a profile that belongs to a different user id than the session's.
        if (!loginUser.getUserId().equals(userDetailInfo.getUserId())) {
            throw new BizException("保存信息与当前用户不匹配");
        }
        switch (loginUser.getUserType()) {
            case SUPERADMIN:
                throw new BizException("超级管理员不支持此操作");
            case DEVOPS:
                BaseDevopser devopser = devopserService.getById(loginUser.getUserId());
                if (devopser == null) {
                    throw new BizException("用户不存在");
                }
                // Devops accounts can change only nickname, email, phone, sex and birthday; the
                // full name is left as it was.
                devopser.setNickName(userDetailInfo.getNickName())
                        .setEmail(userDetailInfo.getEmail())
                        .setPhoneNumber(userDetailInfo.getPhoneNumber())
                        .setSex(userDetailInfo.getSex())
                        .setBirthday(userDetailInfo.getBirthday());
                devopserService.saveOrUpdate(devopser);
                break;
            case USER:
                BaseUser baseUser = baseMapper.selectById(loginUser.getUserId());
                if (baseUser == null) {
                    throw new BizException("用户不存在");
                }
                baseUser.setNickName(userDetailInfo.getNickName())
                        .setFullName(userDetailInfo.getFullName())
                        .setEmail(userDetailInfo.getEmail())
                        .setPhoneNumber(userDetailInfo.getPhoneNumber())
                        .setSex(userDetailInfo.getSex())
                        .setBirthday(userDetailInfo.getBirthday());
                baseMapper.updateById(baseUser);
                break;
            // Any other user type is ignored without saving or throwing.
            default:
                break;
        }
    }

    public void updateUserLoginTime(Long userId) {
        BaseUser user = baseMapper.selectById(userId);
        // A missing user is ignored instead of raising an error.
        if (user == null) {
            return;
        }
        user.setLastLoginTime(new Date());
        baseMapper.updateById(user);
    }

    public String getNewPassword() {
        String passwordType = moduleManager.getParamStr(BaseParamEnum.PASSWORD_TYPE);
        // RANDOM creates an 8-character password with PasswordUtil. DEFAULT, a missing value or
        // any other value returns the DEFAULT_PASSWORD parameter.
        if (PASSWORD_TYPE_RANDOM.equals(passwordType)) {
            return PasswordUtil.createPassword(8);
        } else if (PASSWORD_TYPE_DEFAULT.equals(passwordType)) {
            return moduleManager.getParamStr(BaseParamEnum.DEFAULT_PASSWORD);
        }
        return moduleManager.getParamStr(BaseParamEnum.DEFAULT_PASSWORD);
    }

    /**
     * The single place raw passwords are hashed; changePassword and resetPassword both use it.
     */
    public String encodePassword(String password) {
        return passwordEncoder.encode(password);
    }

    /**
     * Returns the number of tries left, or -1 when nothing was counted: an empty name, an unknown
     * user, or a limit of zero or less. With LOGIN_TRY_COUNT 5, the first failure merges the count
     * to 1 and returns 4; the fifth merges it to 5, which gives 0, locks the account and returns
     * 0. Later failures would go negative, so the result is held at 0.
     */
    public int addBadPasswordCount(String username) {
        int leftCount = -1;
        if (StrUtil.isEmpty(username)) {
            return leftCount;
        }
        BaseUser baseUser = findByUserName(username);
        if (baseUser == null) {
            return leftCount;
        }
        int badCount = NumberUtil.parseInt(moduleManager.getParamStr(BaseParamEnum.LOGIN_TRY_COUNT));
        if (badCount <= 0) {
            return leftCount;
        }
        leftCount = badCount - badPasswordMap.merge(username, 1, Integer::sum);
        if (leftCount <= 0) {
            leftCount = 0;
            baseUser.setUserStatus(UserStatus.LOCK);
            updateById(baseUser);
        }
        return leftCount;
    }

    /**
     * Removes the user's failed-login count so the next failure starts again at 1; an unknown name
     * is a no-op.
     */
    public void cleanBadPasswordCount(String username) {
        if (badPasswordMap.containsKey(username)) {
            badPasswordMap.remove(username);
        }
    }

}
