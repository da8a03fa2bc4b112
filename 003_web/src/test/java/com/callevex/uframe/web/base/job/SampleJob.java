package com.callevex.uframe.web.base.job;

import com.callevex.uframe.web.config.job.IJob;

import org.springframework.stereotype.Component;

/**
 * The IJob an application would supply: it throws when its param is "fail".
 */
@Component
public class SampleJob implements IJob {

    @Override
    public void run(String params) {
        if ("fail".equals(params)) {
            throw new IllegalStateException("sample job failed");
        }
    }
}
