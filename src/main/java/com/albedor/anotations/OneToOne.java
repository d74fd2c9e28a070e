package com.albedor.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indica que el campo anotado es una <strong>entidad</strong> relacionada por 
 * clave primaria. Por defecto, la columna se define con el nombre de la 
 * relación y el sufijo "_id". En caso de que se precise de un nombre 
 * específico, se utilizará el parámetro <strong>foreignkey</strong>.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OneToOne {
    
    /**
     * Defaults to "id"; set it only when the related key column has a different name.
     */
    String foreignkey() default "id";
    

}
