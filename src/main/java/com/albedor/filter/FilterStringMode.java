/*
 * Modes of string matching, handed to the SQL dialect by SfFilter.
 */
package com.albedor.filter;

import java.io.Serializable;

public enum FilterStringMode implements Serializable{
    LITERAL, CASE_SENSITIVE, NO_CASE_SENSITIVE;
    
}
