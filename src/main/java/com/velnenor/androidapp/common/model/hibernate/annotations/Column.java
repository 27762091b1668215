package com.velnenor.androidapp.common.model.hibernate.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation that indicate a field stored as a table column.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Column {
    /**
     * Gets the column name; empty means the field name is used.
     *
     * @return column name
     */
    String name() default "";

    /**
     * Gets whether the column accepts NULL; primitive fields are NOT NULL anyway.
     *
     * @return true if the column is nullable
     */
    boolean nullable() default true;
}
