/*
 * Base for filters that combine operands held in one list. The two-operand constructor skips
 * nulls, while the list and varargs constructors keep entries as given, leaving subclasses such as
 * OperatorAND to drop nulls before rendering. The no-argument constructor leaves the list unset.
 */
package com.albedor.filter;

import java.util.ArrayList;
import java.util.List;

public abstract class OperatorBinary extends SfFilter {

    protected List<SfFilter> lista;

    protected OperatorBinary() {
    }

    protected OperatorBinary(SfFilter operandoIzdo, SfFilter operandoDcho) {
        lista = new ArrayList();
        if (operandoIzdo != null) {
            lista.add(operandoIzdo);
        }
        if (operandoDcho != null) {
            lista.add(operandoDcho);
        }
    }

    protected OperatorBinary(List<SfFilter> lista) {
        this.lista = lista;
    }

    protected OperatorBinary(SfFilter... filtros) {
        if (lista == null) {
            lista = new ArrayList();
        }
        for (SfFilter filtro : filtros) {
            lista.add(filtro);
        }

    }

    

}
