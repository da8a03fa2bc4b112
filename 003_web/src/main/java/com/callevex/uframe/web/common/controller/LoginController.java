/*
 * Renders the login page, telling the template whether passwords are encrypted before sending and
 * which Internet Explorer version HttpUtil reports for the client.
 */
package com.callevex.uframe.web.common.controller;

import cn.hutool.core.util.BooleanUtil;

import com.callevex.uframe.web.common.enums.BaseParamEnum;
import com.callevex.uframe.web.common.util.HttpUtil;
import com.callevex.uframe.web.module.UFrameModuleManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * 登录
 **/
@Controller
public class LoginController extends BaseController {

    @Autowired
    private UFrameModuleManager moduleManager;

    @RequestMapping(value = "login", method = RequestMethod.GET)
    public ModelAndView login(Model model){
        // The encryption flag is read as the parameter's text and converted with Hutool's boolean
        // rules, e.g. "true" or "1" give true.
        boolean encryptPassword = BooleanUtil.toBoolean(moduleManager.getParamText(BaseParamEnum.ENCRYPT_PASSWORD.name()));
        int IEVersion = HttpUtil.IEVersion();
        model.addAttribute("IEVersion", IEVersion);
        model.addAttribute("encryptPassword", encryptPassword);
        return view("login.html");
    }
}
