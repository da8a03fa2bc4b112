/*
 * Describes one module version: a version string, a description and a script URL that may point to
 * a local or remote resource. sameToDb checks it against a stored BaseModuleVersion row.
 */
package com.callevex.uframe.web.module.model;

import com.callevex.uframe.web.module.entity.BaseModuleVersion;

import java.io.Serializable;
import java.net.URL;

public class ModuleVersion implements Serializable {
    // 版本
    private String version;
    // 描述
    private String description;
    // 安装脚本的资源路径，可指向本地，也可能指向网络资源
    private URL scriptUrl;

    /**
     * Only version and description are compared, so a changed scriptUrl alone still matches; both
     * must be non-null because equals is called on them.
     */
    public boolean sameToDb(BaseModuleVersion db) {
        return version.equals(db.getVersion()) &&
                description.equals(db.getDescription());
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public URL getScriptUrl() {
        return scriptUrl;
    }

    public ModuleVersion setVersion(String version) {
        this.version = version;
        return this;
    }

    public ModuleVersion setDescription(String description) {
        this.description = description;
        return this;
    }

    public ModuleVersion setScriptUrl(URL scriptUrl) {
        this.scriptUrl = scriptUrl;
        return this;
    }
}
