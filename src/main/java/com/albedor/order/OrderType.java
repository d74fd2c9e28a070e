package com.albedor.order;

public enum OrderType {

    ASC("ASC"),
    DESC("DESC");

    private final String order;

    OrderType(String _order) {
        order = _order;
    }

    /**
     * Devuelve la palabra clave SQL de la ordenación.
     */
    public String getOrder() {

        return order;

    }

}
