package com.albedor.json;

import com.albedor.utils.DateTimeUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * Forma JSON de un filtro simple. Los nombres de los atributos son las claves
 * que lee JsonConverter.
 */
public class JsonFilter implements Serializable {

    private final String campo;
    private final String operador;
    private final Object valor;

    public JsonFilter(String campo, String operador, Object valor) {
        this.campo = campo;
        this.operador = operador;
        // Las fechas se escriben como en JsonUtils, en ISO 8601
        this.valor = (valor instanceof Date) ? DateTimeUtils.dateToStringISO8601((Date) valor) : valor;
    }

}
