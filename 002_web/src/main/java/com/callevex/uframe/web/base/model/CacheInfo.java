/*
 * Plain holder describing one cache entry for API responses: the cache's name, the entry's key,
 * and the entry's content rendered as a string.
 */
package com.callevex.uframe.web.base.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * @ClassName CacheInfo
 * @Description 缓存对象
 **/
@ApiModel("缓存对象")
public class CacheInfo {
    @ApiModelProperty("缓存名称")
    private String cacheName;

    @ApiModelProperty("缓存key")
    private String cacheKey;

    /**
     * Content is kept as text, so whoever fills this object must turn the cached value into a
     * string before calling setContent.
     */
    @ApiModelProperty("缓存内容字符串")
    private String content;

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCacheName() {
        return cacheName;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getContent() {
        return content;
    }
}
