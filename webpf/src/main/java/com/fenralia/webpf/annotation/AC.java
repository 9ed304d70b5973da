/*
 * Declares the operations a method requires, defaulting to READ alone. With SOURCE retention it is
 * not kept in class files, so it cannot be read by reflection at run time.
 */
package com.fenralia.webpf.annotation;

import com.fenralia.webpf.service.OperationEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * このアノテーションが付いたメソッドに必要な操作権限を operation で指定する。
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ ElementType.METHOD })
public @interface AC {
    OperationEnum[] operation() default {OperationEnum.READ};
}
