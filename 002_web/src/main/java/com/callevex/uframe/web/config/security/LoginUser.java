/*
 * Holds the authenticated user's identity and login details and exposes them to Spring Security as
 * UserDetails. Authorities are computed on each call from the role strings. The four account flags
 * start as true. Equality depends only on username. Jackson and fastjson both skip the password
 * and the authorities, so a copy restored from JSON carries roles but no password.
 */
package com.callevex.uframe.web.config.security;

import com.alibaba.fastjson.annotation.JSONField;
import com.callevex.uframe.web.common.enums.UserType;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 登录用户
 * 由各个 UserDetailsService 构建; 前后端分离时以 fastjson 放入 JWT 中, 因此密码不参与 JSON 序列化
 */
public class LoginUser implements UserDetails {

    /**
     * UserDetails extends Serializable. A fixed id keeps stored instances readable after
     * recompiling, as long as the fields still match.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 用户ID, 超级管理员为 0
     */
    private Long userId;

    /**
     * 用户类型
     */
    private UserType userType;

    /**
     * 角色, 也是权限的来源
     */
    private List<String> roles;

    private String username;

    /**
     * 姓名
     */
    private String fullName;

    /**
     * 头像
     */
    private String avatar;

    @JsonIgnore
    @JSONField(serialize = false)
    private String password;

    private Long orgId;

    private Long deptId;

    /**
     * Defaults to true, so a user built without calling these setters passes Spring Security's
     * account status checks.
     */
    private boolean accountNonExpired = true;

    private boolean accountNonLocked = true;

    private boolean credentialsNonExpired = true;

    private boolean enabled = true;

    /**
     * 登录IP
     */
    private String ipAddr;

    /**
     * 登录浏览器
     */
    private String browser;

    /**
     * 登录操作系统
     */
    private String os;

    /**
     * 是否为普通用户
     */
    public boolean isNormalUser() {
        // Enum constants can be compared with ==, and a null userType gives false.
        return UserType.USER == userType;
    }

    /**
     * 权限由角色生成, 不参与 JSON
     */
    @Override
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // A new list is built on each call, so changes to it never reach roles. Null roles give an
        // empty list.
        List<GrantedAuthority> authorities = new ArrayList<>();
        if (roles != null) {
            for (String role : roles) {
                // Role strings are used exactly as stored, with no ROLE_ prefix added. For
                // hasRole("ADMIN") to match, the stored name must already be ROLE_ADMIN.
                authorities.add(new SimpleGrantedAuthority(role));
            }
        }
        return authorities;
    }

    @Override
    @JsonIgnore
    @JSONField(serialize = false)
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public boolean isAccountNonExpired() {
        return accountNonExpired;
    }

    public void setAccountNonExpired(boolean accountNonExpired) {
        this.accountNonExpired = accountNonExpired;
    }

    @Override
    public boolean isAccountNonLocked() {
        return accountNonLocked;
    }

    public void setAccountNonLocked(boolean accountNonLocked) {
        this.accountNonLocked = accountNonLocked;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return credentialsNonExpired;
    }

    public void setCredentialsNonExpired(boolean credentialsNonExpired) {
        this.credentialsNonExpired = credentialsNonExpired;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getDeptId() {
        return deptId;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    /**
     * 按用户名判断相等, SessionRegistry 以此区分用户
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LoginUser)) {
            return false;
        }
        // Two users with the same username are equal even if their userId or roles differ. Two
        // null usernames are also equal.
        return Objects.equals(username, ((LoginUser) o).username);
    }

    @Override
    public int hashCode() {
        // Uses only username, consistent with equals; a null username hashes to 0.
        return Objects.hashCode(username);
    }
}
