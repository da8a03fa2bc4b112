/*
 * Serves server-monitoring data in two ways: two GET endpoints under /api/base/server, and a
 * scheduled push over a message template. Both endpoints require the SERVER-MONITOR page and wrap
 * a ServerMonitorService result in JsonResult.ok(). The timer sends the same current snapshot as
 * /current to a message destination, so clients can either poll or subscribe.
 */
package com.callevex.uframe.web.base.api;

import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.web.base.service.ServerMonitorService;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "服务器信息", tags = "服务器信息")
@RestController
@RequestMapping(value = "/api/base/server")
@Validated
public class ApiServerMonitorController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(ApiServerMonitorController.class);

    @Autowired
    ServerMonitorService serverMonitorService;
    @Autowired
    private SimpMessagingTemplate template;

    /**
     * base and current differ only in the service method they call: getBaseInfo here,
     * getCurrentInfo below.
     */
    @RequiresPages("SERVER-MONITOR")
    @ApiOperation("获得系统基本信息")
    @GetMapping(value = "/base")
    public JsonResult base() {
        return JsonResult.ok().data(this.serverMonitorService.getBaseInfo());
    }

    @RequiresPages("SERVER-MONITOR")
    @ApiOperation("获得实时系统信息")
    @GetMapping(value = "/current")
    public JsonResult current() {
        return JsonResult.ok().data(this.serverMonitorService.getCurrentInfo());
    }

    /**
     * The cron fires at seconds 0, 3, 6 … 57 of every minute, so the push runs every three
     * seconds.
     */
    @Scheduled(cron = "0/3 * * * * ?")
    @SuppressWarnings("unused")
    public void pushServerInfo(){
        // Each tick calls getCurrentInfo once and sends the result to "/serverMonitor/info",
        // converted by the template's message converter.
        template.convertAndSend("/serverMonitor/info", this.serverMonitorService.getCurrentInfo());
    }

}
