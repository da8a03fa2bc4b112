/*
 * Serves the main shell page, the home dashboards, the account pages and the login-screen images.
 * Module parameters read through UFrameModuleManager drive its behaviour: whether a password
 * change is forced, whether passwords are sent encrypted, the password rules text and which image
 * each login key points at. Login images are resolved either from the document store or from
 * classpath resources.
 */
package com.callevex.uframe.web.common.controller;

import cn.hutool.core.date.DateField;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.util.BooleanUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.uframe.document.config.DocumentManager;
import com.callevex.uframe.document.exception.DocumentException;
import com.callevex.uframe.document.interfaces.DocumentSession;
import com.callevex.uframe.document.modal.DocumentInfo;
import com.callevex.uframe.web.base.entity.BaseUser;
import com.callevex.uframe.web.base.service.BaseUserService;
import com.callevex.uframe.web.common.enums.BaseParamEnum;
import com.callevex.uframe.web.common.exception.BizException;
import com.callevex.uframe.web.config.security.LoginUser;
import com.callevex.uframe.web.module.UFrameModuleManager;
import com.callevex.uframe.web.module.util.FrameUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * 主页
 **/
@Controller
public class IndexController extends BaseController {

    @Autowired
    private DocumentManager documentManager;
    @Autowired
    private UFrameModuleManager moduleManager;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Autowired
    private BaseUserService baseUserService;

    /**
     * 首页
     * @param loginUser
     * @param model
     * @return
     */
    @RequestMapping(value = "/", method = RequestMethod.GET)
    public ModelAndView index(LoginUser loginUser, Model model){
        // A change is flagged only for normal users while the forced-change parameter is on; other
        // users always get false.
        boolean needChangePassword = false;
        boolean forceChange = BooleanUtil.toBoolean(moduleManager.getParamStr(BaseParamEnum.FORCE_CHANGE_PASSWORD));
        if(loginUser.isNormalUser() && forceChange){
            BaseUser baseUser = baseUserService.getById(loginUser.getUserId());
            // A user with no recorded password change must change it at once.
            if(baseUser.getPwdModifyTime() == null) {
                needChangePassword = true;
            } else {
                int pwdExpireMonth = NumberUtil.parseInt(moduleManager.getParamStr(BaseParamEnum.PASSWORD_EXPIRE_MONTH));
                // Zero or a negative month count turns expiry off. Otherwise the modify time is
                // moved forward that many months, e.g. with 3 the password expires three months
                // after its last change, and a change is required once that moment is in the past.
                if (pwdExpireMonth > 0) {
                    Date expire = DateUtil.offset(baseUser.getPwdModifyTime(), DateField.MONTH, pwdExpireMonth);
                    if (expire.before(new Date()))
                        needChangePassword = true;
                }
            }
        }
        model.addAttribute("loginUser", loginUser);
        model.addAttribute("needChangePassword", needChangePassword);
        return view("index.html");
    }

    /**
     * 默认主页
     * @param loginUser
     * @param model
     * @return
     */
    @RequestMapping(value = "home", method = RequestMethod.GET)
    public ModelAndView defHome(LoginUser loginUser, Model model){
        model.addAttribute("loginUser", loginUser);
        return view("/home/home.html");
    }

    /**
     * 系统管理主页
     * @param loginUser
     * @param model
     * @return
     */
    @RequestMapping(value = "adminHome", method = RequestMethod.GET)
    public ModelAndView adminHome(LoginUser loginUser, Model model){
        model.addAttribute("loginUser", loginUser);
        return view("/home/adminHome.html");
    }

    /**
     * devops主页
     * @param loginUser
     * @param model
     * @return
     */
    @RequestMapping(value = "devopsHome", method = RequestMethod.GET)
    public ModelAndView devopsHome(LoginUser loginUser, Model model){
        model.addAttribute("loginUser", loginUser);
        return view("/home/devopsHome.html");
    }

    /**
     * 修改/初始化密码
     * @param force 强制修改
     * @param model
     * @return
     */
    @RequestMapping(value = "changeInitPassword", method = RequestMethod.GET)
    public ModelAndView changeInitPassword(String force, Model model){
        // Both flags go to the template as 1 or 0 rather than booleans.
        boolean encryptPassword = BooleanUtil.toBoolean(moduleManager.getParamStr(BaseParamEnum.ENCRYPT_PASSWORD));
        String validatorInfo = moduleManager.getParamText(BaseParamEnum.PASSWORD_VALIDATOR.name());
        model.addAttribute("validatorInfo", validatorInfo);
        model.addAttribute("ENCRYPT_PASSWORD", encryptPassword ? 1 : 0);
        // Only a value that is "true" after trimming and ignoring case forces the change, e.g. "
        // TRUE " gives 1, while "yes" or a missing value gives 0.
        model.addAttribute("force", StrUtil.isBlank(force) ? 0: (force.trim().toLowerCase().equals("true") ? 1 : 0)) ;
        return view("common/changeInitPassword.html");
    }

    /**
     * 用户信息
     * @return
     */
    @RequestMapping(value = "userInfo", method = RequestMethod.GET)
    public ModelAndView userInfo(){
        // Same encryption flag as changeInitPassword, but passed through the view params map
        // instead of the Model.
        boolean encryptPassword = BooleanUtil.toBoolean(moduleManager.getParamStr(BaseParamEnum.ENCRYPT_PASSWORD));
        Map<String, Object> params = new HashMap<>();
        params.put("ENCRYPT_PASSWORD", encryptPassword ? 1 : 0);
        return view("common/userInfo.html", params);
    }

    /**
     * 修改头像
     * @return
     */
    @RequestMapping(value = "userAvatar", method = RequestMethod.GET)
    public ModelAndView userAvatar(){
        return view("common/userAvatar.html");
    }

    @GetMapping("login/image/{key}")
    public void loginImage(@PathVariable("key") String key){
        byte[] bytes = null;
        String fileName = "";
        // Only keys that name a known module parameter are resolved; otherwise bytes stay null and
        // fileName empty, and renderImage gets those as they are.
        if(StrUtil.isNotEmpty(key) && moduleManager.hasParam(key)) {
            String value = (String)moduleManager.getParam(key, true);
            // A UUID value is taken as a document id in the document store; any other value is
            // read as a classpath resource path.
            if(FrameUtil.isUUID(value)){
                try {
                    DocumentSession session = documentManager.getSession();
                    if(session.exist(value)) {
                        // try-with-resources closes the store stream after its bytes are copied.
                        try (InputStream stream = session.readFile(value)) {
                            DocumentInfo info = session.getFileInfo(value);
                            bytes = StreamUtils.copyToByteArray(stream);
                            fileName = info.getFileName();
                        }
                    } else {
                        // When the stored document is gone, the parameter's default value is used
                        // as a classpath resource instead, so the login page still gets an image.
                        value = moduleManager.getParamsDefaultValue(key);
                        fileName = value;
                        bytes = ResourceUtil.readBytes(value);
                    }
                } catch (DocumentException e) {
                    throw new BizException("文件读取异常");
                } catch (IOException e) {
                    throw new BizException("文件读取异常");
                }
            } else {
                fileName = value;
                bytes = ResourceUtil.readBytes(value);
            }
        }
        renderImage(bytes, fileName);
    }

}
