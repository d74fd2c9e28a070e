/*
 * Runtime-retained field annotation holding a column, a foreign table and a foreign key column
 * (default "id") as strings, plus a join kind.
 */
package com.albedor.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Foreign {
    
    String column() default "";
    
    String foreigntable() default "";
    
    String foreignkey() default "id";
    
    /**
     * Defaults to LEFT, whose getSql text is "LEFT JOIN".
     */
    ForeignType type() default ForeignType.LEFT;    

}
