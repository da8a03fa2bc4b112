/*
 * Manages operations staff accounts under /api/base/devopser, offering a paged list, save,
 * password reset and delete, each guarded by RequiresPages("BASE_DEVOPSER"). BaseUserService
 * generates fresh plaintext passwords and encodes them, while BaseDevopserService does the
 * persistence. saveUser and resetPassword carry OptLog, so the operation log aspect records them.
 */
package com.callevex.uframe.web.base.api;

import com.callevex.uframe.common.anno.OptLog;
import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.web.base.entity.BaseDevopser;
import com.callevex.uframe.web.base.service.BaseDevopserService;
import com.callevex.uframe.web.base.service.BaseUserService;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.common.model.PageRequest;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 运维人员管理接口
 */
@Api(value ="运维人员管理",tags = {"运维人员管理"})
@RestController
@RequestMapping("/api/base/devopser")
@Validated
public class ApiBaseDevopserController extends BaseController{

    @Autowired
    BaseDevopserService devopserService;

    @Autowired
    BaseUserService userService;

    @RequiresPages("BASE_DEVOPSER")
    @ApiOperation(value = "分页运维人员列表",notes = "会查询指定组织机构及下级组织机构下的运维人员")
    @GetMapping(value = "/page")
    public JsonResult page(PageRequest pageRequest, @ApiParam("模糊搜索用户名") String search){
        // pageUser fills the given PageRequest, which is then returned as data, so the request
        // object also carries the result page.
        devopserService.pageUser(pageRequest,search);
        return JsonResult.ok().data(pageRequest);
    }


    @RequiresPages("BASE_DEVOPSER")
    @OptLog
    @ApiOperation(value = "保存用户", notes = "主键:为空则会新增且创建初始密码,非空则进行更新操作且不会更新密码")
    @PostMapping(value ="/saveUser")
    public JsonResult saveUser(BaseDevopser entity) {
        // A null userId means a new account. A plaintext password is generated, only its encoded
        // form is set on the entity, and the plaintext is returned so the caller can pass it on.
        if(entity.getUserId() == null){
            //新增操作
            String password = userService.getNewPassword();
            entity.setUserPwd(userService.encodePassword(password));
            devopserService.saveUser(entity);
            return JsonResult.ok().data(password);
        }else{
            //更新操作
            devopserService.saveUser(entity);
            return JsonResult.ok().data(entity);
        }
    }
    @RequiresPages("BASE_DEVOPSER")
    @OptLog
    @ApiOperation(value = "重置密码",notes = "将用户的密码重置为默认密码")
    @PostMapping(value ="/resetPassword")
    public JsonResult resetPassword(@ApiParam(value = "用户ID",required = true) @NotNull Long userId){
        // The fresh plaintext is handed to resetPassword unencoded, and the same plaintext is
        // returned in the reply.
        String password = userService.getNewPassword();
        devopserService.resetPassword(userId,password);
        return JsonResult.ok().data(password);
    }

    @RequiresPages("BASE_DEVOPSER")
    @ApiOperation(value = "根据ID删除用户")
    @GetMapping(value = "/delete")
    public JsonResult delete(@ApiParam(name = "用户ID",required = true) @NotNull Long userId){
        // Exposed as a GET; the reply carries no data once deleteUser returns without throwing.
        devopserService.deleteUser(userId);
        return JsonResult.ok();
    }

}
