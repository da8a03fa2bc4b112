/*
 * Builds a two-level tree of every cache the Spring CacheManager knows and the keys each one
 * holds. Each cache name becomes a group node, and its keys are read from the native store behind
 * the Spring wrapper. That store is reached differently for map-backed, Ehcache and Caffeine
 * caches.
 */
package com.callevex.uframe.web.base.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.IdUtil;

import com.callevex.uframe.common.model.TreeNode;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.caffeine.CaffeineCache;
import org.springframework.cache.concurrent.ConcurrentMapCache;
import org.springframework.cache.ehcache.EhCacheCache;
import org.springframework.stereotype.Service;

@Service
public class BaseCacheService {

  @Autowired
  CacheManager cacheManager;

  /**
   * 获取所有缓存列表
   *
   * @return 缓存树
   */
  public List<TreeNode> cacheTree() {
    List<TreeNode> cacheNameList = new ArrayList<>();
    cacheManager.getCacheNames().forEach(name -> {
      // Node ids are fresh random UUIDs on every call, so the ids for the same cache differ
      // between two calls.
      TreeNode cacheGroup = TreeNode.of(IdUtil.fastSimpleUUID(), name)
        .set("type", "group")
        .set("group", name);
      Cache cache = cacheManager.getCache(name);
      if (cache instanceof ConcurrentMapCache) {
        ConcurrentMapCache mapCache = (ConcurrentMapCache) cache;
        mapCache.getNativeCache().keySet().forEach(o -> cacheGroup.addChild(TreeNode
          .of(IdUtil.fastSimpleUUID(), o.toString())
          .set("group", name)
          .set("key", o.toString())
        ));
      } else if (cache instanceof EhCacheCache) {
        EhCacheCache mapCache = (EhCacheCache) cache;
        mapCache.getNativeCache().getKeys().forEach(o -> cacheGroup.addChild(TreeNode
          .of(IdUtil.fastSimpleUUID(), o.toString())
          .set("group", name)
          .set("key", o.toString())
        ));
      } else if (cache instanceof CaffeineCache) {
        CaffeineCache mapCache = (CaffeineCache) cache;
        mapCache.getNativeCache().asMap().keySet().forEach(o -> cacheGroup.addChild(TreeNode
          .of(IdUtil.fastSimpleUUID(), o.toString())
          .set("group", name)
          .set("key", o.toString())
        ));
      } else {
        // An unsupported cache adds one placeholder node straight to the top level, so three such
        // caches give three identical-looking entries.
        cacheNameList.add(TreeNode
          .of(IdUtil.fastSimpleUUID(), "暂不支持的缓存类型")
        );
      }
      // Groups with no keys are dropped. A cache "dict" holding keys a and b yields one group with
      // two children, while an empty cache yields nothing.
      if (!CollUtil.isEmpty(cacheGroup.getChildren())) {
        cacheNameList.add(cacheGroup);
      }
    });
    return cacheNameList;
  }
}
