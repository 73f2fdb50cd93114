/**
 * Stand-in for the xUtils 2 library (not served by any registry): ViewUtils.inject makes each
 * CompoundButton of the given ids call the annotated method (CompoundButton, boolean) when its
 * checked state changes.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnCompoundButtonCheckedChange {
    int[] value();
}
