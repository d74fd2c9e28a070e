package com.albedor.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indica que el campo anotado es de tipo <strong>List</strong> de una entidad 
 * relacionada por integridad referencial de clave foránea. Por defecto, la
 * columna se define con el nombre de la relación y el sufijo "_id". En caso
 * de que se precise de un nombre específico, se utilizará el parámetro 
 * <strong>column</strong>.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ManyToOne {
    
    /**
     * Empty by default, which per the note above means the relation name plus "_id"; for example,
     * "owner" becomes "owner_id".
     */
    String column() default "";
    

}
