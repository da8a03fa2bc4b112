/*
 * Serves the server monitoring page under /base/server. GET /index, tagged with page code
 * SERVER-MONITOR, asks ServerMonitorService for the server's base information and passes it to the
 * template under the key server.
 */
package com.callevex.uframe.web.base.controller;

import cn.hutool.core.map.MapUtil;

import com.callevex.uframe.web.base.service.ServerMonitorService;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 *
 * SERVER模块的Controller
 */
@Controller
@RequestMapping("/base/server")
@Validated
public class ServerMonitorController extends BaseController {

    @Autowired
    private ServerMonitorService serverMonitorService;

    @RequiresPages("SERVER-MONITOR")
    @RequestMapping(value = "/index",method = RequestMethod.GET)
    public ModelAndView index() throws Exception {
        return view("base/serverMonitor.html", MapUtil.of("server", serverMonitorService.getBaseInfo()));
    }
}
