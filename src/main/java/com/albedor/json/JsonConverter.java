/*
 * Parses a JSON filter description into an SfFilter tree. toFilter reads the stored text as a
 * JsonObject, and jsonObjectToFilter dispatches on its keys. An object with logica becomes an OR,
 * AND or NOT operator whose expr children are converted recursively. An object with campo becomes
 * a leaf Filter built from the field, operator and value. Unrecognized objects or logica values
 * yield null instead of an error, so operators can end up holding null children.
 */
package com.albedor.json;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.albedor.filter.Filter;
import com.albedor.filter.Operator;
import com.albedor.filter.OperatorAND;
import com.albedor.filter.OperatorNOT;
import com.albedor.filter.OperatorOR;
import com.albedor.filter.ParseExpresionException;
import com.albedor.filter.SfFilter;
import com.albedor.utils.DateTimeUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JsonConverter implements Serializable {

    /**
     * The raw text is kept and parsed again on each toFilter call.
     */
    private final String json;

    public JsonConverter(String json) {
        this.json = json;
    }

    public SfFilter toFilter() throws ParseExpresionException {

        JsonObject jsonObject = new Gson().fromJson(json, JsonObject.class);
        return jsonObjectToFilter(jsonObject);
    }

    private SfFilter jsonObjectToFilter(JsonObject json) throws ParseExpresionException {

        // El Json puede ser un operador lógico.
        if (json.has("logica")) {
            return operadorLogicoToSfFilter(json);
        }

        // El Json puede ser un filtro
        if (json.has("campo")) {
            return filtroToSfFilter(json);
        }

        // An object with neither key gives null, and when it is a child that null is added to the
        // parent's list.
        return null;
    }

    private SfFilter operadorLogicoToSfFilter(JsonObject json) throws ParseExpresionException {
        if (!json.has("logica")) {
            return null;
        }

        // expr is required before the operator name is read, so a logica without expr fails even
        // if its value is unknown.
        if (!json.has("expr")) {
            throw new ParseExpresionException("Error parser. No se encuentra el elemento expr");
        }

        String operador = json.get("logica").getAsString();

        if (operador.equals("OR")) {
            return toOperatorOR(json);
        }

        if (operador.equals("AND")) {
            return toOperatorAND(json);
        }

        if (operador.equals("NOT")) {
            return toOperatorNOT(json);
        }

        // Any other logica value, including a lowercase "or", returns null because the comparison
        // is case-sensitive.
        return null;
    }

    private SfFilter toOperatorOR(JsonObject json) throws ParseExpresionException {

        List<SfFilter> lista = new ArrayList<SfFilter>();

        // expr must be an array of objects; anything else fails with a runtime exception rather
        // than ParseExpresionException. An empty array gives an OR with no children.
        JsonArray array = json.getAsJsonArray("expr");
        for (JsonElement e : array) {
            lista.add(jsonObjectToFilter(e.getAsJsonObject()));
        }

        return new OperatorOR(lista);
    }

    private SfFilter toOperatorAND(JsonObject json) throws ParseExpresionException {

        List<SfFilter> lista = new ArrayList<SfFilter>();

        // The same rules as for OR apply: an array of objects, converted in order.
        JsonArray array = json.getAsJsonArray("expr");

        for (JsonElement e : array) {
            lista.add(jsonObjectToFilter(e.getAsJsonObject()));
        }

        return new OperatorAND(lista);
    }

    private SfFilter toOperatorNOT(JsonObject json) throws ParseExpresionException {

        // NOT takes a single object under expr, not an array.
        return new OperatorNOT(jsonObjectToFilter(json.get("expr").getAsJsonObject()));
    }

    private SfFilter filtroToSfFilter(JsonObject json) throws ParseExpresionException {
        if (!json.has("campo")) {
            return null;
        }

        if (!json.has("operador")) {
            throw new ParseExpresionException("Error parser. No se encuentra el elemento operador");
        }

        if (!json.has("valor")) {
            throw new ParseExpresionException("Error parser. No se encuentra el elemento expr");
        }

        JsonElement campo = json.get("campo");
        JsonElement operador = json.get("operador");
        JsonElement valor = json.get("valor");

        SfFilter filtro = null;
        // valor must be a JSON primitive; a null, object or array value throws a runtime exception
        // here. A primitive is exactly one of number, boolean or string, so exactly one branch
        // below sets filtro.
        if (valor.getAsJsonPrimitive().isNumber()) {

            filtro = new Filter(campo.getAsString(), toOperator(operador.getAsString(), valor), valor.getAsNumber());
        }

        if (valor.getAsJsonPrimitive().isBoolean()) {
            filtro = new Filter(campo.getAsString(), toOperator(operador.getAsString(), valor), valor.getAsBoolean());
        }

        if (valor.getAsJsonPrimitive().isString()) {
            try {
                // A string is first tried as an ISO 8601 date. If it parses, the filter compares
                // against a Date, which LanguageSQL writes as yyyy-MM-dd; otherwise the raw text
                // is used. For example "2020-01-15" becomes a Date, while "Ana" stays text.
                Date fecha = DateTimeUtils.StringISO8601ToDate(valor.getAsString());
                filtro = new Filter(campo.getAsString(), toOperator(operador.getAsString(), valor), fecha);
            } catch (ParseException ex) {
                filtro = new Filter(campo.getAsString(), toOperator(operador.getAsString(), valor), valor.getAsString());
            }

        }

        return filtro;
    }

    /**
     * LIKE is resolved by where % sits in the value, which keeps its % signs: "%ab%" or a lone "%"
     * maps to CONTAINTS, "ab%" maps to ENDS_WIDTH, and "%ab" or "ab" maps to START_WITH.
     */
    private Operator toOperator(String op, JsonElement valor) {
        if (op.equals("LIKE")) {
            String txt = valor.getAsString();
            if (txt.startsWith("%") && txt.endsWith("%")) {
                return Operator.CONTAINTS;
            }
            if (txt.endsWith("%")) {
                return Operator.ENDS_WIDTH;
            }
            return Operator.START_WITH;
        }

        // The other operators are matched on each Operator's symbol text in this order, and the
        // first match wins. An unknown op returns null, which is passed into the Filter unchanged.
        if (op.equals(Operator.DIFFERENT.getSimbolo())) {
            return Operator.DIFFERENT;
        }

        if (op.equals(Operator.ENDS_WIDTH.getSimbolo())) {
            return Operator.ENDS_WIDTH;
        }

        if (op.equals(Operator.EQUALS.getSimbolo())) {
            return Operator.EQUALS;
        }

        if (op.equals(Operator.GREATER.getSimbolo())) {
            return Operator.GREATER;
        }

        if (op.equals(Operator.GREATER_OR_EQUAL.getSimbolo())) {
            return Operator.GREATER_OR_EQUAL;
        }

        if (op.equals(Operator.LESS.getSimbolo())) {
            return Operator.LESS;
        }

        if (op.equals(Operator.LESS_OR_EQUAL.getSimbolo())) {
            return Operator.LESS_OR_EQUAL;
        }

        if (op.equals(Operator.START_WITH.getSimbolo())) {
            return Operator.START_WITH;
        }

        if (op.equals(Operator.YEAR.getSimbolo())) {
            return Operator.YEAR;
        }

        return null;
    }
}
