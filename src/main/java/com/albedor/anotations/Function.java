package com.albedor.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define una entidad como una función de la BBDD.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Function {
    
    /**
     * Catalogo o esquema que define la función. Solo se tendrá en cuenta si
     * se ha definido el DataSource.
     * @return 
     */
    String catalog() default "";
    
    /**
     * Schema name of the function. Like the other members it defaults to an empty string, so none
     * of them has to be given on the annotation.
     */
    String schema() default "";    
    
    /**
     * Nombre de la función en la BBDD
     * @return 
     */
    String name() default "";

    /**
     * Nombre del DataSource. Obligatorio salvo que se haya definido en el 
     * listado anterior.
     * @return 
     */
    String datasource() default "";    
    

}
