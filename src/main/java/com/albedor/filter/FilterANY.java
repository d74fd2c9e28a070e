/*
 * Builds the reversed comparison value OP ANY(field), testing a constant against the field with
 * SQL's ANY quantifier, plus a JSON form of the same test. As in Filter, the field is lower-cased
 * and trimmed, resolved through the registry's aliases in getSql, and falls back to the raw text
 * with a log line when unregistered. The value goes through the language's fValue and is placed on
 * the left of the operator.
 */
package com.albedor.filter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.albedor.data.SfConfig;
import com.albedor.filter.languages.LanguageSQL;
import com.albedor.json.JsonUtils;
import com.albedor.processor.registry.SfRegistry;

/**
 * Clase que define una comparacion campo ANY operador {lista de valor} de lenguaje SQL
 */
public class FilterANY extends SfFilter {

	protected final String field;
	protected Operator operador;
	protected Object valor;

	/**
	 *
	 * @param campo
	 * @param operador
	 * @param valor
	 */
	public FilterANY(String campo, Operator operador, Object valor) {
		this.field = campo.toLowerCase().trim();
		this.operador = operador;
		this.valor = valor;
		// Defaults the string mode to NO_CASE_SENSITIVE; the four-argument constructor sets it
		// explicitly instead.
		stringMode = FilterStringMode.NO_CASE_SENSITIVE;
	}

	public FilterANY(String campo, Operator operador, Object valor, FilterStringMode fsmode) {
		this.field = campo.toLowerCase().trim();
		this.operador = operador;
		this.valor = valor;
		stringMode = fsmode;
	}

	/**
	 * @return the operador
	 */
	public Operator getOperator() {
		return operador;
	}

	/**
	 * @param operator the operador to set
	 */
	public void setOperator(Operator operator) {
		this.operador = operator;
	}

	/**
	 * @return the valor
	 */
	public Object getValue() {
		return valor;
	}

	/**
	 * @param value the valor to set
	 */
	public void setValue(Object value) {
		this.valor = value;
	}

	@Override
	public String getSql() {
		LanguageSQL sql = selectLanguage();
		String campo = SfRegistry.getINSTANCE().entities().aliases(this.field);
		if (campo == null) {
			SfConfig.getInstance().println(SfConfig.LOG_SQL, "FilterANY ERROR: Expresion EL campo"
					+ this.field + " no encontrado");
			campo = this.field;
		}

		// Example: GREATER with value 10 on field t.precios gives fValue's rendering of 10
		// followed by >ANY(t.precios), so the constant is the left operand.
		if (operador.equals(Operator.GREATER)) {
			return sql.fValue(valor) + ">ANY(" + campo + ")";
		} else if (operador.equals(Operator.GREATER_OR_EQUAL)) {
			return sql.fValue(valor) + ">=ANY(" + campo + ")";
		} else if (operador.equals(Operator.LESS)) {
			return sql.fValue(valor) + "<ANY(" + campo + ")";
		} else if (operador.equals(Operator.LESS_OR_EQUAL)) {
			return sql.fValue(valor) + "<=ANY(" + campo + ")";
		} else if (operador.equals(Operator.DIFFERENT)) {
			return sql.fValue(valor) + "<>ANY(" + campo + ")";
		} else if (operador.equals(Operator.EQUALS)) {
			return sql.fValue(valor) + "=ANY(" + campo + ")";
		}

		// Operators with no ANY form here, such as YEAR or CONTAINTS, return an empty string.
		return "";
	}

	@Override
	public JsonElement getJson() throws ParseExpresionException {
		JsonObject json = new JsonObject();
		json.addProperty("campo", field);

		// op stays empty for operators outside the six handled below, so the JSON still carries
		// field and value but an empty operador.
		String op = "";

		// Separate if statements instead of else-if; at most one matches because the operator is a
		// single value, and the symbols match those written by getSql.
		if (operador.equals(Operator.GREATER)) {
			op = ">ANY";
		}
		if (operador.equals(Operator.GREATER_OR_EQUAL)) {
			op = ">=ANY";

		}
		if (operador.equals(Operator.LESS)) {
			op = "<ANY";

		}
		if (operador.equals(Operator.LESS_OR_EQUAL)) {
			op = "<=ANY";

		}
		if (operador.equals(Operator.DIFFERENT)) {
			op = "<>ANY";
		}
		if (operador.equals(Operator.EQUALS)) {
			op = "=ANY";

		}
		json.addProperty("operador", op);
		JsonUtils.addProperty(json, "valor", valor);

		return json;
	}

}
