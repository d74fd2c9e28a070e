/*
 * Pairs a filter with a logical operator, both fixed at construction; it has no SQL or JSON
 * rendering of its own.
 */
package com.albedor.filter;

import java.io.Serializable;

public class FilterAdvanced implements Serializable {

    private final SfFilter filter;
    private final OperatorLogical opLogical;

    public FilterAdvanced(OperatorLogical op, SfFilter filter) {
        this.filter = filter;
        this.opLogical = op;
    }

    public SfFilter getFilter() {
        return filter;
    }

    public OperatorLogical getOpLogical() {
        return opLogical;
    }

}
