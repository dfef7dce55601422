// Stand-in for the maker's framework view-injection annotation (com.tcl.mig.commonframework.common.annotation.ViewInject).
package com.tcl.mig.commonframework.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int value() default 0;

    int id() default 0;
}
