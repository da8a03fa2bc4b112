package com.callevex.uframe.common.util;

import org.springframework.context.ApplicationContext;

/**
 * 持有Spring上下文，供非Spring管理的对象获取bean
 */
public class ApplicationContextUtil {

    private static ApplicationContext applicationContext;

    /**
     * 设置Spring上下文
     *
     * @param context 上下文
     */
    public static void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    /**
     * 按类型获取bean
     *
     * @param clazz bean类型
     * @param <T> bean类型
     * @return bean
     */
    public static <T> T getBean(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }
}
