package com.albedor.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define un atributo como un parámetro de salida.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OutputParam {
    
    /**
     * Nombre del parámetro en la BBDD.
     * @return 
     */
    String name() default "";

    /**
     * Tipo de datos corresondiente de la conexión con la BBDD
     * @return 
     */
    int type();    

}
