/*
 * Join kinds used by Foreign; each constant stores its SQL join keyword, which getSql returns
 * unchanged.
 */
package com.albedor.anotations;

public enum ForeignType {

    LEFT("LEFT JOIN"),
    INNER("INNER JOIN"),
    RIGHT("RIGHT JOIN");
    
    private final String join;
    
    ForeignType(String _join) {
        join = _join;
    }
    
    public String getSql() {
        
        return join;
        
    }

}
