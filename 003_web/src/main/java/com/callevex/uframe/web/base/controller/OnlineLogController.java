/*
 * Serves the log pages under /base/onlinelog and fills each template from BaseLoggerService.
 * /index shows the root log level, /onlineLogSetting adds the list of current loggers, and /hislog
 * shows the result of hisLogList(). All three handlers carry page code ONLINE-LOG. /index and
 * /onlineLogSetting accept only GET.
 */
package com.callevex.uframe.web.base.controller;

import cn.hutool.core.map.MapUtil;

import com.callevex.uframe.web.base.service.BaseLoggerService;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.module.UFrameModuleManager;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 *
 * ONLINELOG模块的Controller
 */
@Controller
@RequestMapping("/base/onlinelog")
@Validated
public class OnlineLogController extends BaseController {

    @Autowired
    BaseLoggerService loggerService;

    @Autowired
    UFrameModuleManager moduleManager;

    @RequiresPages("ONLINE-LOG")
    @RequestMapping(value = "/index",method = RequestMethod.GET)
    public ModelAndView index() {
        return view("base/onlineLog.html", MapUtil.of("rootLevel", loggerService.getRootLevel()));
    }

    @RequiresPages("ONLINE-LOG")
    @RequestMapping(value = "/onlineLogSetting",method = RequestMethod.GET)
    public ModelAndView onlineLogSetting() {
        // Builds a two-entry model. The key names rootLevel and loggerlist are what the
        // onlineLogSetting template reads by.
        Map model = new HashMap<>();
        model.put("rootLevel", loggerService.getRootLevel());
        model.put("loggerlist", loggerService.currentLoggerList());
        return view("base/onlineLogSetting.html", model);
    }

    @RequiresPages("ONLINE-LOG")
    @RequestMapping(value = "/hislog")
    public ModelAndView hislog() {
        // This mapping names no HTTP method, unlike the other two handlers here, so any method,
        // POST included, reaches it.
        return view("base/hisLog.html", MapUtil.of("loglist", loggerService.hisLogList()));
    }

}
