/*
 * Runtime method annotation that lists page codes; UFramePermissionAspect lets a call through when
 * the user has a menu whose code is in this list.
 */
package com.callevex.uframe.web.module.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用此注解标记页面
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresPages {

  // An empty array, which is the default, makes the aspect skip the check entirely.
  String[] value() default {};

}
