/**
 * Stand-in for the xUtils 2 library (not served by any registry): marks the primary-key field of
 * an entity stored through DbUtils. An int or long id is an auto-increment key.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
