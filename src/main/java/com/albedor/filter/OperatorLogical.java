/*
 * AND and OR connectors; operator() gives the keyword that FilterList places between operands.
 */
package com.albedor.filter;

import java.io.Serializable;

public enum OperatorLogical implements Serializable {
    AND("AND"), OR("OR");

    private final String oplogico;

    private OperatorLogical(String oplogico) {
        this.oplogico = oplogico;
    }

    public String operator() {
        return oplogico;
    }

}
