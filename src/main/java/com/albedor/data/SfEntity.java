package com.albedor.data;

import com.albedor.processor.SfReflection;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Clase abstracta que representa una entidad genérica que se puede utilizar con
 * las operaciones de persistencia del paquete. Esta clase define un estado que
 * indica si la entidad es nueva o no.
 */
public abstract class SfEntity implements Serializable, Cloneable {

    /**
     * Every instance starts as new until setNew(false) is called.
     */
    protected boolean nuevo = true;

    /**
     * Establece el estado de la entidad como nueva o no.
     *
     * @param e Indica si la entidad es nueva o no.
     */
    public void setNew(boolean e) {
        nuevo = e;
    }

    /**
     * Devuelve el estado de la entidad como nueva o no.
     *
     * @return true si la entidad es nueva; false en caso contrario.
     */
    public boolean isNew() {
        return nuevo;
    }

    /**
     * Devuelve el estado de la entidad como no nueva o nueva.
     *
     * @return true si la entidad no es nueva; false en caso contrario.
     */
    public boolean isNotNew() {
        return !nuevo;
    }

    /**
     * Obtiene el valor del atributo anotado con @PrimaryKey. Si la entidad no
     * tiene un atributo anotado, este método devuelve nulo.
     *
     * @param <T> El tipo de dato del valor del atributo anotado.
     * @return El valor del atributo anotado con @PrimaryKey de la entidad.
     * @throws DAOException Si no se encuentra el getter del atributo anotado.
     */
    public <T> T get_PrimaryKey() throws DAOException {
        // Returns null when the class has no primary key attribute. The cast is unchecked, so a
        // wrong T fails only where the caller uses the value.
        Field pk = SfReflection.getFieldPrimaryKey(this);
        if (pk == null) {
            return null;
        }
        return (T) SfReflection.getValue(this, pk.getName());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy: the new-state flag is copied and reference attributes
        // are shared.
        return super.clone();
    }

}
