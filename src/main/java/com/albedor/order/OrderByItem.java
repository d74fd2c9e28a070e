/*
 * Holds one ORDER BY entry: a column text and its OrderType. Both are set once in the constructor
 * and only read afterwards through the getters.
 */
package com.albedor.order;

import java.io.Serializable;

/**
 * Una columna de la ordenación con su sentido.
 */
public class OrderByItem implements Serializable {

    private final String column;
    private final OrderType orderType;

    public OrderByItem(String column, OrderType orderType) {
        this.column = column;
        this.orderType = orderType;
    }

    public String getColumn() {
        return column;
    }

    public OrderType getOrderType() {
        return orderType;
    }

}
