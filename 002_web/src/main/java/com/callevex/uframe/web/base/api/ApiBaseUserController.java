/*
 * Exposes the REST endpoints for managing system users under /api/base/user: paging users by
 * organization, creating and updating users, resetting passwords, switching status and deleting,
 * plus self-service endpoints for the logged-in user's details, password and avatar. Handlers
 * delegate the work to BaseUserService, or to BaseDevopserService when the logged-in account is of
 * the DEVOPS type, and wrap the outcome in a JsonResult. The administrative endpoints are gated by
 * the BASE_USER page through @RequiresPages. The current-user endpoints work on the account
 * returned by loginUser() from BaseController. An avatar upload is first stored through
 * DocumentManager, and the resulting download URL is then written to the user record.
 */
package com.callevex.uframe.web.base.api;

import cn.hutool.core.util.StrUtil;

import com.callevex.uframe.common.anno.OptLog;
import com.callevex.uframe.common.enums.LogType;
import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.document.config.DocumentManager;
import com.callevex.uframe.document.exception.DocumentException;
import com.callevex.uframe.document.interfaces.DocumentSession;
import com.callevex.uframe.document.modal.DocumentInfo;
import com.callevex.uframe.web.base.entity.BaseUser;
import com.callevex.uframe.web.base.enums.UserStatus;
import com.callevex.uframe.web.base.model.UserDetailInfo;
import com.callevex.uframe.web.base.service.BaseDevopserService;
import com.callevex.uframe.web.base.service.BaseUserService;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.common.enums.UserType;
import com.callevex.uframe.web.common.exception.BizException;
import com.callevex.uframe.web.common.model.PageRequest;
import com.callevex.uframe.web.config.security.LoginUser;
import com.callevex.uframe.web.config.security.filter.DecryptionFilter;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 系统用户管理
 * </p>
 */
@Api(value = "用户管理", tags = "用户管理")
@RestController
@RequestMapping(value = "/api/base/user")
@Validated
public class ApiBaseUserController extends BaseController {

    /**
     * Source of document sessions; only the avatar upload uses it, to store the decoded image
     * bytes.
     */
    @Autowired
    DocumentManager documentManager;

    @Autowired
    BaseUserService userService;

    /**
     * Used in place of userService when the logged-in account is of type DEVOPS, for password and
     * avatar changes.
     */
    @Autowired
    BaseDevopserService devopserService;

    @RequiresPages(value = "BASE_USER")
    @OptLog(type = LogType.SELECT, title = "查询用户列表")
    @ApiOperation(
            value = "分页用户列表",
            notes = "会查询指定组织机构及下级组织机构下的用户"
    )
    @GetMapping(value = "/pageUser")
    public JsonResult pageUser(PageRequest pageRequest,
                               @ApiParam("组织机构ID") Long orgId,
                               @ApiParam("模糊搜索用户名") String search) {
        // With no orgId the service is not called, so the page request is returned as it was bound
        // from the request.
        if (orgId != null)
            userService.pageUserByOrgId(pageRequest, orgId, search);
        // The service receives pageRequest itself and the same object is returned as data, so
        // whatever results the service puts on it reach the caller.
        return JsonResult.ok().data(pageRequest);
    }

    @RequiresPages(value = "BASE_USER")
    @OptLog(type = LogType.UPDATE, title = "新增/修改用户")
    @ApiOperation(
            value = "保存用户",
            notes = "主键:为空则会新增且创建初始密码,非空则进行更新操作且不会更新密码"
    )
    @PostMapping(value = "/saveUser")
    public JsonResult saveUser(BaseUser entity) {
        // A null userId marks a new user: a password is generated, only its encoded form is set on
        // the entity, and the plain value is returned once so the administrator can pass it on.
        if (entity.getUserId() == null) {
            String password = userService.getNewPassword();
            entity.setUserPwd(userService.encodePassword(password));
            userService.saveUser(entity);
            return JsonResult.ok().data(password);
        } else {
            // Existing users are saved as bound from the request and the entity is echoed back; no
            // password is generated on this path.
            userService.saveUser(entity);
            return JsonResult.ok().data(entity);
        }
    }


    @RequiresPages(value = "BASE_USER")
    @OptLog(type = LogType.CHANGE_PASSWORD)
    @ApiOperation(
            value = "重置密码",
            notes = "将用户的密码重置为默认密码"
    )
    @PostMapping(value = "/resetPassword")
    public JsonResult resetPassword(@ApiParam(value = "用户ID", required = true) @NotNull Long userId) {
        // The generated value is passed to the service and also returned in plain form, so the
        // caller learns the new password only from this response.
        String password = userService.getNewPassword();
        userService.resetPassword(userId, password);
        return JsonResult.ok().data(password);
    }

    @RequiresPages(value = "BASE_USER")
    @OptLog(type = LogType.UPDATE)
    @ApiOperation(value = "停用用户")
    @PostMapping(value = "/disable")
    public JsonResult disable(@ApiParam(value = "用户ID", required = true) @NotNull Long userId) {
        userService.changeUserStatus(userId, UserStatus.DISABLE);
        return JsonResult.ok();
    }

    @RequiresPages(value = "BASE_USER")
    @OptLog(type = LogType.UPDATE)
    @ApiOperation(value = "启用用户")
    @PostMapping(value = "/enable")
    public JsonResult enable(@ApiParam(value = "用户ID", required = true) @NotNull Long userId) {
        // Enable, unlock and activate all set NORMAL through the same service call, so they differ
        // only in route and log entry; disable is the only endpoint that sets DISABLE.
        userService.changeUserStatus(userId, UserStatus.NORMAL);
        return JsonResult.ok();
    }

    @RequiresPages(value = "BASE_USER")
    @OptLog(type = LogType.UPDATE)
    @ApiOperation(
            value = "解锁用户",
            notes = "用户登录锁定后调用此接口解锁"
    )
    @PostMapping(value = "/unlock")
    public JsonResult unlock(@ApiParam(value = "用户ID", required = true) @NotNull Long userId) {
        userService.changeUserStatus(userId, UserStatus.NORMAL);
        return JsonResult.ok();
    }

    @RequiresPages(value = "BASE_USER")
    @OptLog(type = LogType.UPDATE)
    @ApiOperation(value = "激活用户")
    @PostMapping(value = "/active")
    public JsonResult active(@ApiParam(value = "用户ID", required = true) @NotNull Long userId) {
        userService.changeUserStatus(userId, UserStatus.NORMAL);
        return JsonResult.ok();
    }

    @RequiresPages(value = "BASE_USER")
    @OptLog(type = LogType.DELETE)
    @ApiOperation(value = "根据ID删除用户")
    @GetMapping("/delete")
    public JsonResult delete(@ApiParam(name = "用户ID", required = true) @NotNull Long userId) {
        // Mapped to GET, so a plain URL carrying userId is enough to trigger the deletion.
        userService.deleteUser(userId);
        return JsonResult.ok();
    }

    @OptLog(type = LogType.SELECT)
    @ApiOperation(
            value = "获取当前用户的详细信息"
    )
    @GetMapping("/currentUserDetail")
    public JsonResult currentUserDetail(LoginUser loginUser) {
        // The LoginUser argument is bound by the framework and passed straight to the service,
        // which builds the detail view.
        UserDetailInfo userDetailInfo = userService.currentUserInfo(loginUser);
        return JsonResult.ok().data(userDetailInfo);
    }

    @OptLog(type = LogType.UPDATE)
    @ApiOperation(
            value = "保存当前用户个人设置",
            notes = "仅更新用户可更改的信息"
    )
    @PostMapping(value = "/saveCurrentUserInfo")
    public JsonResult saveCurrentUserInfo(UserDetailInfo userDetailInfo) {
        // The target account comes from loginUser() and is passed alongside the submitted details.
        userService.saveCurrentUserInfo(loginUser(), userDetailInfo);
        return JsonResult.ok("保存成功");
    }

    @OptLog(type = LogType.UPDATE)
    @ApiOperation(
            value = "更改用户密码",
            notes = "只更改当前用户的密码"
    )
    @PostMapping(value = "/changeCurrentPassword")
    public JsonResult changeCurrentPassword(
            @ApiParam(value = "旧密码", required = true) @NotEmpty String oldPassword,
            @ApiParam(value = "新密码", required = true) @NotEmpty String newPassword,
            @ApiParam(value = "确认密码", required = true) @NotEmpty String repeatPassword
    ) {
        LoginUser loginUser = loginUser();
        // Each of the three values is decrypted with DecryptionFilter.aesDecrypt before
        // comparison; the checks run in order (same as username, same as old password,
        // confirmation mismatch), so the first failing rule decides the error message.
        if (StrUtil.equals(DecryptionFilter.aesDecrypt(newPassword), loginUser.getUsername())) {
            throw new BizException("密码与用户名不能相同");
        }
        if (StrUtil.equals(DecryptionFilter.aesDecrypt(newPassword), DecryptionFilter.aesDecrypt(oldPassword))) {
            throw new BizException("新密码与老密码不能相同");
        }
        if (!StrUtil.equals(DecryptionFilter.aesDecrypt(newPassword), DecryptionFilter.aesDecrypt(repeatPassword))) {
            throw new BizException("新密码与确认密码不一致");
        }
        // Superadmins are refused here; DEVOPS and USER accounts change the password through their
        // own service, which receives the decrypted old and new values.
        switch (loginUser.getUserType()) {
            case SUPERADMIN: throw new BizException("超级管理员请在系统模块参数配置中更改用户密码");
            case DEVOPS :
                devopserService.changePassword(loginUser.getUserId(), DecryptionFilter.aesDecrypt(oldPassword), DecryptionFilter.aesDecrypt(newPassword));
                break;
            case USER :
                userService.changePassword(loginUser.getUserId(), DecryptionFilter.aesDecrypt(oldPassword), DecryptionFilter.aesDecrypt(newPassword));
                break;
        }
        return JsonResult.ok("密码修改成功,下次登陆请使用新密码登录");

    }

    @OptLog(type = LogType.UPDATE)
    @ApiOperation("设置当前用户头像")
    @PostMapping("/uploadUserAvatar")
    public JsonResult uploadUserAvatar(@ApiParam(value = "用户头像数据Base64格式数据", required = true) String imgData) {
        LoginUser loginUser = loginUser();
        // Checks run in order: empty data, a comma (so a prefixed value such as a data URL is
        // refused and only bare Base64 passes), then the superadmin type, all answered with an
        // error result rather than an exception.
        if (StrUtil.isEmpty(imgData)) {
            return JsonResult.error("图片内容为空");
        }
        if (StrUtil.contains(imgData, ",")) {
            return JsonResult.error("图片数据格式不正确");
        }
        if (loginUser.getUserType() == UserType.SUPERADMIN) {
            return JsonResult.error("超级用户暂不支持更改头像");
        }

        Base64.Decoder decoder = Base64.getDecoder();//解码工具
        byte[] bytes = new byte[0];
        try {
            // The basic decoder of java.util.Base64 throws IllegalArgumentException for characters
            // outside the Base64 alphabet or bad padding, which is turned into the same format
            // error as the comma check.
            bytes = decoder.decode(imgData);
        } catch (IllegalArgumentException e) {
            return JsonResult.error("图片数据格式不正确");
        }
        for (int i = 0; i < bytes.length; ++i) {
            if (bytes[i] < 0) {
                bytes[i] += 256;
            }
        }
        ByteArrayInputStream imageStream = new ByteArrayInputStream(bytes);
        DocumentSession session = documentManager.getSession();
        try {
            // The stored name is built from the user id, for example user 42 gives 42_avatar.png;
            // the image is stored before the user record changes, and the returned file id forms
            // the download URL.
            DocumentInfo fileInfo = session.putFile(StrUtil.EMPTY, imageStream, loginUser.getUserId() + "_avatar.png");
            String avatarUrl = "api/base/file/download?id=" + fileInfo.getId();
            // SUPERADMIN was already rejected above, so the default branch only catches other user
            // types.
            switch (loginUser.getUserType()) {
                case DEVOPS: devopserService.changeAvatar(loginUser, avatarUrl);break;
                case USER: userService.changeAvatar(loginUser, avatarUrl);break;
                default:
                    throw new BizException("暂不支持的用户类型");
            }
            return JsonResult.ok("头像设置成功!").data(fileInfo);
        } catch (DocumentException e) {
            throw new BizException(e);
        }
    }

}
