/*
 * Marks a field as a column; its value is the SQL type text after the name.
 */
package com.renravel.vlib.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbDescriptor {
    String value();
}
