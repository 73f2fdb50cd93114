/**
 * Stand-in for the xUtils 2 library (not served by any registry): ViewUtils.inject makes each
 * view of the given ids call the annotated method (taking a View) when clicked.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();
}
