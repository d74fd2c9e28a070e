/*
 * Keeps objects in one sorted map per runtime class, keyed by that class's canonical name, so put
 * and get find a value by its key inside the bucket for the value's class. get needs an instance
 * of the class only to choose the bucket.
 */
package com.albedor.processor.registry;

import java.util.Map;
import java.util.TreeMap;

public class RegistryObjects {

    private final Map<String,Map> objects;
    
    public RegistryObjects( ) {
        this.objects = new TreeMap<>();
    }
    
    public void put( Object key, Object value ) {
        Map coleccion = this.getCollection( value );
        if( coleccion == null ) {
            objects.put( value.getClass().getCanonicalName(), new TreeMap() );
            coleccion = this.getCollection( value );
        }
        // Each bucket is a TreeMap, so all keys put into one bucket must be mutually comparable.
        coleccion.put( key, value );
    }
    
    public Object get(Object key, Object value) {
        Map coleccion = this.getCollection( value );
        if( coleccion == null ) return null;
        return coleccion.get( key );
    }
    
    
    /**
     * Returns the bucket for o's class, or null the first time that class is seen; in that case it
     * also stores an empty bucket, so a second call returns it. put relies on this by calling
     * again after a null, and get leaves the empty bucket in place.
     */
    private Map getCollection( Object o ) {
        Map coleccion;
        coleccion = objects.get( o.getClass().getCanonicalName() );
        if( coleccion == null ) {
            objects.put( o.getClass().getCanonicalName(), new TreeMap() );
        }
        return coleccion;
    }
    
}
