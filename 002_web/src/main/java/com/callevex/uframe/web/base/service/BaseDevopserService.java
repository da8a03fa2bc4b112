/*
 * Manages support-staff accounts through a MyBatis-Plus mapper: login lookup, paged listing,
 * saving, and single-field updates for password, avatar and status. Each update method loads the
 * row by id and throws BizException when it is missing. It then changes one field and writes the
 * whole entity back with updateById. changePassword checks and encodes passwords with the injected
 * PasswordEncoder, while resetPassword goes through the user service's encoder.
 */
package com.callevex.uframe.web.base.service;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.callevex.uframe.web.base.entity.BaseDevopser;
import com.callevex.uframe.web.base.enums.UserStatus;
import com.callevex.uframe.web.base.mapper.BaseDevopserMapper;
import com.callevex.uframe.web.common.entity.Deleted;
import com.callevex.uframe.web.common.exception.BizException;
import com.callevex.uframe.web.common.model.PageRequest;
import com.callevex.uframe.web.config.security.LoginUser;
import com.callevex.uframe.web.module.enums.Enabled;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * 技术支持人员 服务接口
 */
@Service
public class BaseDevopserService extends ServiceImpl<BaseDevopserMapper, BaseDevopser> {

  @Autowired
  PasswordEncoder passwordEncoder;
  @Autowired
  BaseOrgService orgService;
  @Autowired
  BaseUserService userService;

  // 登录 根据用户名查询启用的用户
  public BaseDevopser loadUserByUsername(String username) {
    // Only enabled accounts match, so a disabled user gets null here even with the right name.
    return baseMapper.selectOne(new QueryWrapper<BaseDevopser>().lambda()
      .eq(BaseDevopser::getUserName, username)
      .eq(BaseDevopser::getEnabled, Enabled.Y));
  }


  /**
   * 分页查询
   *
   * @param pageRequest 分页参数
   * @param search      检索字符
   * @return 用户列表
   */
  public PageRequest pageUser(PageRequest pageRequest, String search) {
    // selectPage fills the records and totals into the passed pageRequest, which is why the same
    // object is returned. Newest ids come first, and only rows marked not deleted are listed.
    baseMapper.selectPage(pageRequest, new QueryWrapper<BaseDevopser>().lambda()
      .like(StrUtil.isNotEmpty(search), BaseDevopser::getUserName, search)
      .eq(BaseDevopser::getDeleted, Deleted.NO)
      .orderByDesc(BaseDevopser::getUserId));
    return pageRequest;
  }

  /**
   * 保存用户
   *
   * @param entity 用户
   * @return 用户
   */
  public BaseDevopser saveUser(BaseDevopser entity) {
    // A null userId means a new account, stored with the encoded password the caller set.
    if (entity.getUserId() == null) {
      baseMapper.insert(entity);
    } else {
      baseMapper.updateById(entity);
    }
    return entity;
  }

  /**
   * 修改密码
   *
   * @param userId      用户id
   * @param oldPassword 原来的密码
   * @param newPassword 后来的密码
   */
  public void changePassword(Long userId, String oldPassword, String newPassword) {
    BaseDevopser user = baseMapper.selectById(userId);
    if (user == null) {
      throw new BizException("用户不存在");
    }
    // The raw old password is compared against the stored hash, and the new one is stored only in
    // encoded form.
    if (!passwordEncoder.matches(oldPassword, user.getUserPwd())) {
      throw new BizException("原密码不匹配");
    }
    user.setUserPwd(passwordEncoder.encode(newPassword));
    baseMapper.updateById(user);
  }

  /**
   * 修改头像
   *
   * @param loginUser 登陆用户
   * @param avatar    头像路径
   */
  public void changeAvatar(LoginUser loginUser, String avatar) {
    BaseDevopser user = baseMapper.selectById(loginUser.getUserId());
    if (user == null) {
      throw new BizException("用户不存在");
    }
    user.setAvatar(avatar);
    // The database row is written first, so if this update throws, the session's login user keeps
    // its old avatar.
    baseMapper.updateById(user);
    // avatar更新后，修改登陆用户信息
    loginUser.setAvatar(avatar);
  }

  /**
   * 修改用户状态
   *
   * @param userId     用户id
   * @param userStatus 状态
   */
  public void changeUserStatus(Long userId, UserStatus userStatus) {
    BaseDevopser user = baseMapper.selectById(userId);
    if (user == null) {
      throw new BizException("用户不存在");
    }
    user.setUserStatus(userStatus);
    baseMapper.updateById(user);
  }

  /**
   * 重置密码
   *
   * @param userId   用户id
   * @param password 密码
   */
  public void resetPassword(Long userId, String password) {
    BaseDevopser user = baseMapper.selectById(userId);
    if (user == null) {
      throw new BizException("用户不存在");
    }
    // Unlike changePassword, no old password is required; the stored hash is replaced outright.
    user.setUserPwd(userService.encodePassword(password));
    baseMapper.updateById(user);
  }

  /**
   * 删除用户
   *
   * @param id 用户id
   */
  public void deleteUser(Long id) {
    this.removeById(id);
  }
}
