/*
 * REST endpoints under /api/base/job that manage scheduled jobs: paged job and log listings,
 * saving, deleting, clearing logs, listing implementation classes, and pausing, resuming or
 * running a job once. Every endpoint requires the BASE_JOB page permission. Log paging goes to
 * BaseJobLogService; every other handler delegates to BaseJobService. Results are wrapped in
 * JsonResult, and the paging endpoints return the same PageRequest they passed to the service.
 */
package com.callevex.uframe.web.base.api;

import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.web.base.entity.BaseJob;
import com.callevex.uframe.web.base.enums.JobLogStatus;
import com.callevex.uframe.web.base.service.BaseJobLogService;
import com.callevex.uframe.web.base.service.BaseJobService;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.common.model.PageRequest;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 定时任务管理接口
 *
 **/
@Api(value = "定时任务管理", tags = {"定时任务管理"})
@RestController
@RequestMapping("/api/base/job")
@Validated
public class ApiBaseJobController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(ApiBaseJobController.class);

    // Handles all job operations except log paging.
    @Autowired
    BaseJobService jobService;

    @Autowired
    BaseJobLogService jobLogService;

    @RequiresPages("BASE_JOB")
    @ApiOperation("分页定时任务列表")
    @GetMapping("/pageJob")
    public JsonResult pageJob(@ApiParam("模糊搜索") String search,
                              PageRequest pageRequest) {
        // The service's return value is ignored, so the page data reaches the client only through
        // the PageRequest returned below.
        jobService.pageJob(pageRequest, search);
        return JsonResult.ok().data(pageRequest);
    }


    @RequiresPages("BASE_JOB")
    @ApiOperation("分页定时任务日志列表")
    @GetMapping("/pageJobLog")
    public JsonResult pageJobLog(@ApiParam(value = "定时任务ID", required = true) @NotNull(message = "定时任务id不能为空") Long jobid,
                                 @ApiParam(value = "日志状态") JobLogStatus status,
                                 @ApiParam(value = "模糊搜索") String search,
                                 PageRequest pageRequest) {
        // @NotNull normally rejects a null jobid first, so this branch runs only when method
        // validation is not applied; it then returns the untouched PageRequest.
        if (jobid == null) {
            return JsonResult.ok().data(pageRequest);
        }
        // status and search are optional and may be null; they are forwarded unchanged for the log
        // service to apply.
        jobLogService.pageJobLog(jobid, status, pageRequest, search);
        return JsonResult.ok().data(pageRequest);
    }


    @RequiresPages("BASE_JOB")
    @ApiOperation("保存定时任务")
    @PostMapping("/save")
    public JsonResult save(@Validated BaseJob baseJob) {
        // Responds with the same BaseJob instance that was bound from the request after saving,
        // not with a value returned by the service.
        jobService.saveJob(baseJob);
        return JsonResult.ok().data(baseJob);
    }

    @RequiresPages("BASE_JOB")
    @ApiOperation("删除定时任务")
    @GetMapping("/delete")
    public JsonResult delete(@ApiParam(value = "定时任务ID", required = true) @NotNull(message = "定时任务id不能为空") Long id) {
        jobService.delete(id);
        return JsonResult.ok();
    }

    @RequiresPages("BASE_JOB")
    @ApiOperation(value = "清除定时任务日志", notes = "清除指定天数之前的日志,如未指定则清除全部日志")
    @GetMapping("/clearLog")
    public JsonResult clearLog(@ApiParam(value = "定时任务ID", required = true) @NotNull(message = "定时任务ID不能为空") Long jobid,
                               @ApiParam(value = "多少天前的日志") Integer daysbefore) {
        // daysbefore is optional. According to the endpoint notes, a value limits clearing to
        // older entries and null clears the job's whole log.
        jobService.clearLog(jobid, daysbefore);
        return JsonResult.ok("历史记录已清除");
    }

    @RequiresPages("BASE_JOB")
    @ApiOperation("定时任务实现类列表")
    @GetMapping("/classList")
    public JsonResult classList() {
        // Supplies the selectable job implementation classes as the data of the response.
        return JsonResult.ok().data(jobService.jobListCombo());
    }

    @RequiresPages("BASE_JOB")
    @ApiOperation("恢复运行定时任务")
    @GetMapping("/resume")
    public JsonResult resume(@ApiParam(value = "定时任务ID", required = true) @NotNull(message = "id不能为空") Long id) {
        // The service's return value is placed in data, next to a fixed resumed message.
        return JsonResult.ok("任务已恢复运行").data(jobService.resume(id));
    }

    @RequiresPages("BASE_JOB")
    @ApiOperation("暂停定时任务")
    @GetMapping("/pause")
    public JsonResult pause(@ApiParam(value = "定时任务ID", required = true) @NotNull(message = "id不能为空") Long id) {
        // Mirrors resume: the service result goes in data with a fixed paused message.
        return JsonResult.ok("任务已暂停").data(jobService.pause(id));
    }

    @RequiresPages("BASE_JOB")
    @ApiOperation("执行一次定时任务")
    @GetMapping("/run")
    public JsonResult run(@ApiParam(value = "定时任务ID", required = true) @NotNull(message = "id不能为空") Long id) {
        // The completion message is sent only after jobService.run returns without throwing.
        jobService.run(id);
        return JsonResult.ok("任务执行完成");
    }



}
