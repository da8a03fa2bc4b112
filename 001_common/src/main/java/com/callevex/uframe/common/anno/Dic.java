package com.callevex.uframe.common.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在类型上，声明该类型为字典
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Dic {

    /**
     * @return 字典的code
     */
    String code() default "";

    /**
     *
     * @return 字典类型
     */
    String value();

    /**
     *
     * @return 字典的描述信息
     */
    String description() default "";
}
