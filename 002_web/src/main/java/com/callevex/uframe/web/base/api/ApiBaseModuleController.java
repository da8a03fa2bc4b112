/*
 * Exposes the framework's module registry over REST: it lists loaded modules, reads and saves
 * module parameters, and returns a module's raw configuration file. Reads go to the in-memory
 * UFrameModuleManager. saveParams writes through BaseModuleService and then reloads the manager,
 * and it must keep that order for later reads to see the new values. Every endpoint requires the
 * MODULE_INFO page.
 */
package com.callevex.uframe.web.base.api;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.URLUtil;

import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.module.UFrameModuleManager;
import com.callevex.uframe.web.module.aspect.RequiresPages;
import com.callevex.uframe.web.module.model.Module;
import com.callevex.uframe.web.module.service.BaseModuleService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.nio.charset.Charset;
import java.util.Map;

import javax.validation.constraints.NotBlank;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能描述: 框架模块信息管理
 */

@Api(value = "框架模块管理", tags = "框架模块管理")
@RestController
@RequestMapping("/api/base/module")
@Validated
public class ApiBaseModuleController extends BaseController {

    @Autowired
    private BaseModuleService moduleInfoService;
    /**
     * Every read endpoint here is served from this manager, and saveParams keeps it in step by
     * calling refreshParams after each save.
     */
    @Autowired
    private UFrameModuleManager moduleManager;

    /**
     * 获取所有模块列表
     *
     * @return 模块列表
     */
    @RequiresPages("MODULE_INFO")
    @ApiOperation("获得框架模块列表")
    @GetMapping("/getModuleList")
    public JsonResult getModuleList() {
        return JsonResult.ok().data(moduleManager.getModules());
    }

    /**
     * 获取当前模块集合中的所有参数
     *
     * @return 参数的原始值
     */
    @RequiresPages("MODULE_INFO")
    @ApiOperation(value = "获取框架所有的参数", notes = "方法返回的参数值为原始值,并非根据参数类型转换过的")
    @GetMapping("/getParamValues")
    public JsonResult getParamValues() {
        Map<String, Object> paramMap = moduleManager.getOriginalParamsMap();
        return JsonResult.ok().data(paramMap);
    }

    /**
     * 保存当前模块中的参数，参数值全部通过request获取
     * 保存完参数后更新ModuleManager
     *
     * @return 提示消息
     */
    @RequiresPages("MODULE_INFO")
    @ApiOperation(value = "保存参数", notes = "表单域的name属性为参数的编码")
    @PostMapping("/saveParams")
    public JsonResult saveParams() {
        // The map returned by getParamsMap goes to the service as is; this method does no
        // filtering or checking of keys or values.
        Map<String, Object> params = getParamsMap();
        moduleInfoService.saveParams(params);
        //将数据库中的参数刷新到内存中
        moduleManager.refreshParams();
        return JsonResult.ok();
    }

    /**
     * 获取模块的uframe-module文件内容
     *
     * @return 模块的配置内容
     */
    @RequiresPages("MODULE_INFO")
    @ApiOperation(value = "获取模块的配置信息", notes = "返回模块对应的uframe-module.json的文件内容")
    @GetMapping("/getModuleConfig")
    public JsonResult getModuleConfig(@ApiParam("模块编码") @NotBlank(message = "模块编码不能为空") String code) {
        Module module = moduleManager.getModule(code);
        // A null module produces an error result saying the module does not exist, instead of
        // attempting a read. Blank codes never get this far because @NotBlank rejects them first.
        if (module != null) {
            // Reads the whole resource at the module's base URL into one string, decoded with the
            // JVM default charset.
            String content = IoUtil.read(URLUtil.getReader(module.getBaseUrl(), Charset.defaultCharset()));
            return JsonResult.ok().data(content);
        }
        return JsonResult.error("模块不存在");
    }
}
