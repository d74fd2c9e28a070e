package com.albedor.data;

/**
 * Constantes que indican el tipo de parámetro y el tipo de resultado en una llamada a una función.
 */
public interface SfConstants {
    /**
     * These are boxed Short values. Compare them with equals, as SfFunction does, not with ==.
     */
    public static final Short FN_COLUMN_TYPE_UNKNOW = 0;
    public static final Short FN_COLUMN_TYPE_IN = 1;
    public static final Short FN_COLUMN_TYPE_INOUT = 2;
    public static final Short FN_COLUMN_TYPE_OUT = 3;
    public static final Short FN_COLUMN_TYPE_RETURN = 4;
    public static final Short FN_COLUMN_TYPE_RESULTSET = 5;

}
