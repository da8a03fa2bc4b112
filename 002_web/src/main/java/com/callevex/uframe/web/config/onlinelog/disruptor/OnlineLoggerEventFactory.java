/*
 * Gives the Disruptor ring buffer a new empty OnlineLoggerEvent for each slot it fills in ahead of
 * time.
 */
package com.callevex.uframe.web.config.onlinelog.disruptor;

import com.lmax.disruptor.EventFactory;

public class OnlineLoggerEventFactory implements EventFactory<OnlineLoggerEvent> {
    @Override
    public OnlineLoggerEvent newInstance() {
        return new OnlineLoggerEvent();
    }
}
