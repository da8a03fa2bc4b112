/*
 * Listens for OptLogEvent and passes the BaseOptLog carried as its source to BaseOptLogService for
 * storage, running on the asyncLogExecutor pool so the publishing thread does not wait for the
 * save.
 */
package com.callevex.uframe.web.base.listener;

import com.callevex.uframe.web.base.entity.BaseOptLog;
import com.callevex.uframe.web.base.event.OptLogEvent;
import com.callevex.uframe.web.base.service.BaseOptLogService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * @ClassName CommonEventListener
 * @Description 操作日志监听器
 **/
@Component
public class CommonEventListener{

    /**
     * 操作日志服务
     */
    @Autowired
    BaseOptLogService optLogService;

    @Async("asyncLogExecutor")
    @EventListener
    public void optLogEvent(OptLogEvent logEvent) {
        // 保存操作日志信息
        BaseOptLog optLog = (BaseOptLog) logEvent.getSource();
        // The source must be a BaseOptLog; any other source makes the cast above throw
        // ClassCastException on the executor thread.
        optLogService.asyncSaveOptLog(optLog);
    }
}
