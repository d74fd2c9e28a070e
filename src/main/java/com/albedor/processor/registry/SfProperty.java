/*
 * Holds the Java side of one SfNode: the field name, its type and flags for primary key,
 * autoincrement and relation kind, each set through a plain setter. All six flags start false.
 */
package com.albedor.processor.registry;

import java.io.Serializable;

public class SfProperty implements Serializable {
    private String  attribName;
    /**
     * Root nodes hold the entity class, column and parameter nodes the field's declared type, and
     * relation nodes the related entity class, which SfRegistryEntities then walks.
     */
    private Class   clase;
    private boolean primaryKey=false;
    private boolean autoincremental=false;
    private boolean foreingkey = false;
    private boolean manyToOne = false;
    private boolean oneToOne = false;
    private boolean manyToMany = false;
    

    public String getAttribName() {
        return attribName;
    }

    public void setAttribName(String attribName) {
        this.attribName = attribName;
    }

    public Class getClase() {
        return clase;
    }

    public void setClase(Class clase) {
        this.clase = clase;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public boolean isAutoincremental() {
        return autoincremental;
    }

    public void setAutoincremental(boolean autoincremental) {
        this.autoincremental = autoincremental;
    }

    public boolean isForeingKey() {
        return foreingkey;
    }

    public void setForeingkey(boolean foreingkey) {
        this.foreingkey = foreingkey;
    }

    public boolean isOneToOne() {
        return oneToOne;
    }
    
    public void setOneToOne( boolean oneToOne ) {
        this.oneToOne = oneToOne;
    }

    public boolean isManyToOne() {
        return manyToOne;
    }
    
    public void setManyToOne( boolean manyToOne ) {
        this.manyToOne = manyToOne;
    }
    
    
    public boolean isManyToMany() {
        return manyToMany;
    }
    
    public void setManyToMany( boolean manyToMany ) {
        this.manyToMany = manyToMany;
    }

    @Override
    public String toString() {
        // Roots carry no attribute name, so they print only the class name; clase must be set, or
        // this throws a NullPointerException.
        return (attribName==null)
            ? clase.getCanonicalName()
            : clase.getCanonicalName()+" "+attribName
        ;
    }

    
}
