/*
 * Turns a stored devops account into a LoginUser with the DEVOPS type and role. It uses the login
 * name as the full name and sets organisation and department to 0, since the account has neither.
 * It also records the client IP, browser and OS at the time of the login.
 */
package com.callevex.uframe.web.config.security.details;

import cn.hutool.core.collection.ListUtil;

import com.callevex.uframe.web.base.entity.BaseDevopser;
import com.callevex.uframe.web.base.service.BaseDevopserService;
import com.callevex.uframe.web.common.enums.UserType;
import com.callevex.uframe.web.common.util.HttpUtil;
import com.callevex.uframe.web.config.security.LoginUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;

/**
 * @description: devops user
 */
@Component
public class DevopserDetailService implements UserDetailsService {
    @Autowired
    private BaseDevopserService devopserService;

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        BaseDevopser devopser = devopserService.loadUserByUsername(username);
        // The exception makes the authentication manager go on to the regular-user source, which
        // is registered after this one.
        if(devopser == null) throw new UsernameNotFoundException("用户不存在");
        return buildLoginUser(devopser);
    }

    public UserDetails buildLoginUser(BaseDevopser devopser){
        LoginUser loginUser = new LoginUser();
        loginUser.setUserId(devopser.getUserId());
        loginUser.setUserType(UserType.DEVOPS);
        loginUser.setRoles(ListUtil.of(UserType.DEVOPS.name()));
        loginUser.setUsername(devopser.getUserName());
        loginUser.setFullName(devopser.getUserName());
        loginUser.setAvatar(devopser.getAvatar());
        loginUser.setPassword(devopser.getUserPwd());
        // Zero is used as the placeholder for organisation and department, the same value the
        // super admin gets.
        loginUser.setOrgId(0L);
        loginUser.setDeptId(0L);
        loginUser.setIpAddr(HttpUtil.getIp());
        loginUser.setBrowser(HttpUtil.getBrowser());
        loginUser.setOs(HttpUtil.getOs());
        return loginUser;
    }
}
