/*
 * Thin service returning ServerInfo.get() as the base server info and ServerInfo.current() as the
 * current snapshot.
 */
package com.callevex.uframe.web.base.service;

import com.callevex.uframe.web.common.model.server.ServerInfo;

import org.springframework.stereotype.Service;

/**
 * @ClassName: ServerMonitorService
 */
@Service
public class ServerMonitorService {
    public ServerInfo getBaseInfo() {
        return ServerInfo.get();
    }

    public ServerInfo getCurrentInfo() {
        return ServerInfo.current();
    }
}
