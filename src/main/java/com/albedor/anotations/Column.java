package com.albedor.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define un atributo como una columna de la tabla.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /**
     * Nombre de la columna en la BBDD. Vacío significa el nombre del atributo.
     * @return 
     */
    String name() default "";

    /**
     * Indica si la BBDD genera el valor de la columna.
     * @return 
     */
    boolean autoincremental() default false;

}
