package com.albedor.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define un atributo como un parámetro de entrada.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InputParam {
    
    /**
     * Nombre del parámetro en la BBDD. Necesario para los procedimientos. Por 
     * orden según el contrato de la función.
     * @return 
     */
    String name() default "";    

}
