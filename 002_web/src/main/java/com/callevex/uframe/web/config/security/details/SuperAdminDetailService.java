/*
 * Builds the single super admin login from module parameters instead of a user table. The name and
 * plain password come from the ADMIN_NAME and ADMIN_PASSWORD params. Only an exact, case-sensitive
 * name match gets a LoginUser, with ID, organisation and department 0, a fixed avatar and the
 * SUPERADMIN role.
 */
package com.callevex.uframe.web.config.security.details;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.uframe.web.common.enums.BaseParamEnum;
import com.callevex.uframe.web.common.enums.UserType;
import com.callevex.uframe.web.common.util.HttpUtil;
import com.callevex.uframe.web.config.security.LoginUser;
import com.callevex.uframe.web.module.UFrameModuleManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

/**
 * @description: super admin
 */
@Component
public class SuperAdminDetailService implements UserDetailsService {
    @Autowired
    UFrameModuleManager moduleManager;
    //super admin 密码加密器
    PasswordEncoder passwordEncoder = new BCryptPasswordEncoder();

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        String superAdminName = moduleManager.getParam(BaseParamEnum.ADMIN_NAME.name()).toString();
        // Any other name falls through to the devops source and then the regular-user source.
        if(!StrUtil.equals(superAdminName,username)) throw new UsernameNotFoundException("用户不存在");
        String superAdminPassword = moduleManager.getParam(BaseParamEnum.ADMIN_PASSWORD.name()).toString();
        LoginUser admin = new LoginUser();
        admin.setUserId(0L);
        admin.setUserType(UserType.SUPERADMIN);
        admin.setUsername(superAdminName);
        admin.setFullName(superAdminName);
        admin.setAvatar("static/css/base/avatars/admin.png");
        // Hashing on every load gives a different salted hash each time, but BCrypt matching still
        // succeeds against the submitted plain password. A change to the parameter takes effect on
        // the next login.
        admin.setPassword(passwordEncoder.encode(superAdminPassword));
        admin.setOrgId(0L);
        admin.setDeptId(0L);
        admin.setRoles(ListUtil.of(UserType.SUPERADMIN.name()));
        admin.setIpAddr(HttpUtil.getIp());
        admin.setBrowser(HttpUtil.getBrowser());
        admin.setOs(HttpUtil.getOs());
        return admin;
    }
}
