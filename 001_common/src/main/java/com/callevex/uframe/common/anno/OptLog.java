package com.callevex.uframe.common.anno;

import com.callevex.uframe.common.enums.LogType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在方法上，用于记录操作日志
 */

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface OptLog {
     /**
     * 用户记录的操作标题
     * 
     * @return 操作标题
     */
     String title() default "";
     
     /**
     * @return 操作信息枚举
     */
     LogType type() default LogType.SELECT;
}
