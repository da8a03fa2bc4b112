/*
 * Runtime-retained type annotation that marks a module: code is required, while value and order
 * default to an empty string and Integer.MAX_VALUE.
 */
package com.callevex.uframe.web.module.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 模块标记
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface UFrameModule {

  String value() default "";

  String code();

  int order() default Integer.MAX_VALUE;
}
