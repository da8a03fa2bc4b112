package com.callevex.uframe.common.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 检索数据时进行字典转换
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DicConvert {
    
    /**
     * 字典的code
     */
    String dicCode() default "";

    /**
     *
     * @return 存放字典转换后文本的字段
     */
    String textField();
}
