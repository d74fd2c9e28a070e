package com.albedor.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define una entidad como una tabla de la BBDD.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {

    /**
     * Nombre de la tabla en la BBDD
     * @return 
     */
    String name();

    /**
     * Esquema de la tabla. Vacío si no se indica.
     * @return 
     */
    String schema() default "";

}
