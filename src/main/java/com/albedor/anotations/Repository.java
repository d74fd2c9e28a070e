package com.albedor.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define un repositorio con sus principales características. Los parámetros
 * informados son obligatorios.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Repository {
    
    /**
     * Neither member has a default, so both must be given on every annotated repository.
     */
    public Class entity();
    
    public String datasource();
    

}
