/*
 * Turns a stored regular user into a LoginUser for Spring Security, with the USER type and role.
 * It copies the identity, organisation and password fields, maps the account status to the
 * UserDetails flags, and records the client IP, browser and OS at login time.
 */
package com.callevex.uframe.web.config.security.details;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.uframe.web.base.entity.BaseUser;
import com.callevex.uframe.web.base.service.BaseUserService;
import com.callevex.uframe.web.common.enums.UserType;
import com.callevex.uframe.web.common.util.HttpUtil;
import com.callevex.uframe.web.config.security.LoginUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;

/**
 * @description: base user
 */
@Component
public class BaseUserDetailService implements UserDetailsService {

    @Autowired
    private BaseUserService baseUserService;

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        BaseUser baseUser = baseUserService.loadUserByUsername(username);
        // Throwing here, instead of returning null, lets the manager fall through to the next user
        // source.
        if(baseUser == null) throw new UsernameNotFoundException("用户不存在");
        return buildLoginUser(baseUser);
    }

    public UserDetails buildLoginUser(BaseUser baseUser){
        LoginUser loginUser = new LoginUser();
        loginUser.setUserType(UserType.USER);
        loginUser.setRoles(ListUtil.of(UserType.USER.name()));
        loginUser.setUserId(baseUser.getUserId());
        loginUser.setUsername(baseUser.getUserName());
        // An empty or null full name falls back to the login name. For example, user "jdoe" with
        // no full name shows "jdoe".
        loginUser.setFullName(StrUtil.isNotEmpty(baseUser.getFullName()) ? baseUser.getFullName() : baseUser.getUserName());
        loginUser.setAvatar(baseUser.getAvatar());
        loginUser.setPassword(baseUser.getUserPwd());
        loginUser.setOrgId(baseUser.getOrgId());
        loginUser.setDeptId(baseUser.getDeptId());
        // LOCK clears the non-locked flag, EXPIRE the credentials flag and DORMANT the account
        // flag. Any other status leaves the flags as LoginUser sets them.
        switch (baseUser.getUserStatus()){
            case LOCK:
                loginUser.setAccountNonLocked(false);break;
            case EXPIRE:
                loginUser.setCredentialsNonExpired(false);break;
            case DORMANT:
                loginUser.setAccountNonExpired(false);break;
        }
        // These values are read while the login request is being handled, so they describe the
        // client that is logging in.
        loginUser.setIpAddr(HttpUtil.getIp());
        loginUser.setBrowser(HttpUtil.getBrowser());
        loginUser.setOs(HttpUtil.getOs());
        return loginUser;
    }
}
