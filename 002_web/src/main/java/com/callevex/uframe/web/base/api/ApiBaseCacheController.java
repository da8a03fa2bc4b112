/*
 * Offers cache administration over HTTP, each endpoint guarded by RequiresPages("CACHE-MONITOR").
 * It lists caches as a tree built by BaseCacheService and clears one entry, one named cache or
 * every cache through Spring's CacheManager. It also reads one entry as indented JSON. Each
 * endpoint catches its own failures and logs them. clear and clearAll then reply with an error
 * message, while get still replies ok with the exception message as content.
 */
package com.callevex.uframe.web.base.api;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.common.model.TreeNode;
import com.callevex.uframe.web.base.model.CacheInfo;
import com.callevex.uframe.web.base.service.BaseCacheService;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.validation.constraints.NotBlank;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统缓存管理
 */
@Api(value ="系统缓存管理",tags ={"系统缓存管理"} )
@RestController
@RequestMapping("/api/base/cache")
@Validated
public class ApiBaseCacheController extends BaseController{
    private static final Logger log = LoggerFactory.getLogger(ApiBaseCacheController.class);

    @Autowired
    private CacheManager cacheManager;

    @Autowired
    private BaseCacheService cacheService;

    /**
     * 树形展示缓存列表
     */
    @RequiresPages("CACHE-MONITOR")
    @ApiOperation(value = "获取缓存树形列表",notes = "返回树形格式的缓存列表,两层结构,第一层为缓存名称,第二层为缓存key")
    @GetMapping(value = "/cacheTree")
    public JsonResult<List<TreeNode>> cacheTree() {
        return JsonResult.ok().data(cacheService.cacheTree());
    }
    /**
     * 清除缓存
     */
    @RequiresPages("CACHE-MONITOR")
    @ApiOperation(value = "清除指定缓存",notes = "根据缓存名称和缓存key清除缓存,如果未指定缓存key,将清除缓存名称下的所有缓存")
    @GetMapping(value = "/clear")
    public JsonResult clearCache(String cacheName,String cacheKey){
        // Any exception ends in the error reply rather than propagating, including the one raised
        // when CacheManager returns no cache for the name.
        try{
            Cache cache = cacheManager.getCache(cacheName);
            // An empty or missing cacheKey clears the whole named cache; otherwise only that key
            // is evicted. For example, cacheName "dict" with no key empties all of "dict".
            if(StrUtil.isEmpty(cacheKey)){
                cache.clear();
            }else{
                cache.evict(cacheKey);
            }
            return JsonResult.ok("清除成功");
        }catch (Exception e){
            log.error(e.getMessage(),e);
            return JsonResult.error("清除缓存失败！请刷新缓存列表！");
        }
    }
    @RequiresPages("CACHE-MONITOR")
    @ApiOperation(value = "清除所有缓存")
    @GetMapping(value = "/clearAll")
    public JsonResult clearAll(){
        try {
            // Names are read from the manager and each cache is cleared in turn, so a failure
            // midway leaves the earlier caches already cleared.
            cacheManager.getCacheNames().forEach(name->{
                Cache cache = cacheManager.getCache(name);
                cache.clear();
            });
            return JsonResult.ok("清除成功");
        } catch (Exception e){
            log.error(e.getMessage(),e);
            return JsonResult.error("清除缓存失败！请刷新缓存列表！");
        }
    }


    @RequiresPages("CACHE-MONITOR")
    @ApiOperation(value = "获取缓存内容",notes = "根据指定缓存名和key获取缓存内容")
    @GetMapping(value = "/get")
    public JsonResult<CacheInfo> get(@ApiParam(value = "缓存名",required = true) @NotBlank(message = "缓存名不能为空") String cacheName,
                                     @ApiParam("缓存key") @NotBlank(message = "缓存key不能为空")String cacheKey){
        // Blank names or keys are rejected by the NotBlank checks before this runs, because the
        // class is @Validated.
        Cache cache = cacheManager.getCache(cacheName);
        CacheInfo info = new CacheInfo();
        info.setCacheName(cacheName);
        info.setCacheKey(cacheKey);
        try{
            // Spring's Cache.get returns null for a missing key, so the chained get() throws and
            // the catch turns this into content text. A found value is serialized by fastjson and
            // then re-indented by Hutool.
            String jsonStr = JSON.toJSONString(cache.get(cacheKey).get());
            String content = JSONUtil.formatJsonStr(jsonStr);
            info.setContent(content);
            return JsonResult.ok().data(info);
        }catch (Exception e){
            // The reply stays ok so the caller always receives the CacheInfo, with the error text
            // placed where the value would be.
            info.setContent(e.getMessage());
            log.error(e.getMessage(),e);
            return JsonResult.ok().data(info);
        }
    }
}
