/*
 * Runtime-retained annotation for a class, listing the column names that together form one unique
 * constraint; reflection can read them.
 */
package com.velnenor.androidapp.common.model.hibernate.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation that indicate unique constraint.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface UniqueConstraint {
    String[] columnNames();
}
