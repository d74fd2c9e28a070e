/*
 * Renders a range test on one field as SQL BETWEEN text, or as JSON with a two-element value
 * array. Unlike Filter, the field name is kept exactly as given, with no lower-casing, before the
 * alias lookup.
 */
package com.albedor.filter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.albedor.json.JsonUtils;
import com.albedor.processor.registry.SfRegistry;
import com.albedor.utils.DateTimeUtils;

import java.util.Date;

public class FilterBetween extends SfFilter {

	private final String campo;
	private final Object valor1;
	private final Object valor2;

	public FilterBetween(String campo, Object operando1, Object operando2) {
		this.campo = campo;
		this.valor1 = operando1;
		this.valor2 = operando2;

	}

	@Override
	public String getSql() throws ParseExpresionException {

		String campo = SfRegistry.getINSTANCE().entities().aliases(this.campo);
		if (campo == null) {
			campo = this.campo;
		}

		// Both bounds are required for SQL and JSON alike; a null bound raises
		// ParseExpresionException instead of emitting half a range.
		if (valor1 == null | valor2 == null) {
			throw new ParseExpresionException("Error sintáctico. El operador BETWEEN debe tener dos operandos");
		}

		return String.format("(%s BETWEEN %s AND %s)", campo, value(valor1), value(valor2));

	}
	/**
	 * Inlines each bound as a literal. Strings are quoted with embedded quotes doubled, so it's
	 * becomes 'it''s'; Dates become 'yyyy-MM-dd' and drop the time of day; anything else uses
	 * toString, so 5 stays 5.
	 */
	private String value(Object valor){
		String val = valor.toString();
		if (valor instanceof String) {
			//se duplican las comillas simples para que el literal SQL no se rompa
			val = "'" + valor.toString().replace("'", "''") + "'";
		} else if (valor instanceof Date) {
			val = "'" + DateTimeUtils.dateToString((Date) valor, "yyyy-MM-dd") + "'";
		}
		return val;
	}

	@Override
	public JsonElement getJson() throws ParseExpresionException {
		if (valor1 == null | valor2 == null) {
			throw new ParseExpresionException("Error sintáctico. El operador BETWEEN debe tener dos operandos");
		}

		JsonObject json = new JsonObject();
		json.addProperty("campo", campo);
		json.addProperty("operador", "BETWEEN");

		JsonArray array = new JsonArray();

		JsonUtils.add(array, valor1);
		JsonUtils.add(array, valor2);

		json.add("valor", array);

		return json;
	}

}
