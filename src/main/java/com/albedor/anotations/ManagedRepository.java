package com.albedor.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Informa sobre un repositorio de una entidad oculto que se debe instanciar 
 * cuando se necesite.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ManagedRepository {
    
    /**
     * A raw Class with no default, so every use of the annotation must name the repository class.
     */
    public Class repository();

}
