/*
 * Bundles the logged-in user's LoginUser with two BaseMenu lists, menus and homes, both described
 * as tree-structured menus, for returning the current user's basic information.
 */
package com.callevex.uframe.web.base.model;

import com.callevex.uframe.web.config.security.LoginUser;
import com.callevex.uframe.web.module.entity.BaseMenu;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName UserInfo
 * @Description 当前用户基本信息
 **/
@ApiModel("当前用户基本信息")
public class UserInfo {

    @ApiModelProperty("用户基本信息")
    private LoginUser loginUser;

    /**
     * Both lists start empty, so the getters return an empty list rather than null unless a setter
     * was given null.
     */
    @ApiModelProperty("树形结构的用户菜单")
    private List<BaseMenu> menus = new ArrayList<>();

    @ApiModelProperty("树形结构的用户菜单")
    private List<BaseMenu> homes = new ArrayList<>();

    public void setLoginUser(LoginUser loginUser) {
        this.loginUser = loginUser;
    }

    /**
     * The setter keeps the passed list itself, so later changes the caller makes to that list show
     * up here.
     */
    public void setMenus(List<BaseMenu> menus) {
        this.menus = menus;
    }

    public void setHomes(List<BaseMenu> homes) {
        this.homes = homes;
    }

    public LoginUser getLoginUser() {
        return loginUser;
    }

    public List<BaseMenu> getMenus() {
        return menus;
    }

    public List<BaseMenu> getHomes() {
        return homes;
    }
}
