/*
 * Comparison operators, each with its SQL symbol and a Spanish descriptive name. The three pattern
 * operators share the symbol LIKE, so getSimbolo alone cannot tell them apart.
 */
package com.albedor.filter;

import java.io.Serializable;

public enum Operator implements Serializable {
	GREATER(">", "mayor que"),
	LESS("<", "menor que"),
	GREATER_OR_EQUAL(">=", "mayor o igual que"),
	LESS_OR_EQUAL("<=", "menor o igual que"),
	EQUALS("=", "igual que"),
	DIFFERENT("<>", "distinto que"),
	START_WITH("LIKE", "empieza por"),
	ENDS_WIDTH("LIKE", "termina en"),
	CONTAINTS("LIKE", "contiene"),
	YEAR("YEAR","extrae a\u00f1o");
	
	
	private final String simbolo;
        private final String nombre;

	Operator(String s, String n) {
		simbolo = s;
                nombre=n;
	}

	public String getSimbolo() {
		return simbolo;
	}    

    public String getNombre() {
        return nombre;
    }
        

}
