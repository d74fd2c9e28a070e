/*
 * Represents one comparison between an entity field path and a constant, rendered either as SQL or
 * as JSON. The field is lower-cased and trimmed once at construction, so every later alias lookup
 * uses that normalized text, while the operator and value stay changeable through setters. getSql
 * takes a LanguageSQL from the inherited selectLanguage, resolves the field through the registry's
 * aliases and dispatches on the operator. getJson serializes field, operator symbol and value
 * through Gson.
 */
package com.albedor.filter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.albedor.data.SfConfig;
import com.albedor.filter.languages.LanguageSQL;
import com.albedor.json.JsonFilter;
import com.albedor.processor.registry.SfRegistry;

/**
 * Clase que define una comparacion de dos elementos campo ( (entity.property) y un valor constantes
 */
public class Filter extends SfFilter {

	protected final String field;
	protected Operator operador;
	protected Object valor;

	/**
	 *
	 * @param campo
	 * @param operador
	 * @param valor
	 */
	public Filter(String campo, Operator operador, Object valor) {
		// Normalizing here means " Cliente.Nombre " and "cliente.nombre" end up as the same field.
		this.field = campo.toLowerCase().trim();
		this.operador = operador;
		this.valor = valor;
		// Defaults the inherited string mode to NO_CASE_SENSITIVE; the four-argument constructor
		// lets callers choose another, as loadByPrimaryKey does with LITERAL for String keys.
		stringMode = FilterStringMode.NO_CASE_SENSITIVE;
	}

	/**
	 *
	 * @param campo
	 * @param operador
	 * @param valor
	 * @param fsmode
	 */
	public Filter(String campo, Operator operador, Object valor, FilterStringMode fsmode) {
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
		// An unregistered field is logged and used verbatim, so the SQL still builds but names the
		// raw path.
		if (campo == null) {
			SfConfig.getInstance().println(SfConfig.LOG_SQL, "ERROR: Expresion EL " + this.field + " no encontrada en el registro.");
			campo = this.field;
		}

		if (operador.equals(Operator.YEAR)) {
			return sql.year(campo, valor);
		} else if (operador.equals(Operator.GREATER)) {
			return sql.greater(campo, valor);
		} else if (operador.equals(Operator.GREATER_OR_EQUAL)) {
			return sql.greaterOrEqual(campo, valor);
		} else if (operador.equals(Operator.LESS)) {
			return sql.less(campo, valor);
		} else if (operador.equals(Operator.LESS_OR_EQUAL)) {
			return sql.lessOrEqual(campo, valor);
		} else if (operador.equals(Operator.DIFFERENT)) {
			return sql.different(campo, valor);
		} else if (operador.equals(Operator.EQUALS)) {
			return sql.equals(campo, valor);
		} else if (operador.equals(Operator.START_WITH)) {
			// The three text-matching operators receive the value's toString, so a number such as
			// 42 is matched by its text "42".
			return sql.start_with(campo, valor.toString());
		} else if (operador.equals(Operator.ENDS_WIDTH)) {
			return sql.end_with(campo, valor.toString());
		} else if (operador.equals(Operator.CONTAINTS)) {
			return sql.containts(campo, valor.toString());
		}

		// Any operator not listed above yields an empty string rather than an exception.
		return "";
	}

	@Override
	public JsonElement getJson() {
		Gson gson = new GsonBuilder().create();
		return gson.toJsonTree(new JsonFilter(field, operador.getSimbolo(), valor));
	}

}
