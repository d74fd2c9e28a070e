package com.albedor.filter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.albedor.filter.languages.LanguageSQL;
import com.albedor.json.JsonUtils;
import com.albedor.processor.registry.SfRegistry;

import java.util.List;

/**
 * Clase que define una comparacion campo "IN " (lista de valores) de lenguaje SQL
 *
 */
public class FilterIN extends SfFilter {

	private String campo;
	private List<Object> values;
	private String expresionsql;

	/**
	 *
	 * @param campo
	 * @param values
	 */
	public FilterIN(String campo, List<Object> values) {
		this.campo = campo;
		this.values = values;
		stringMode = FilterStringMode.NO_CASE_SENSITIVE;
	}

	/**
	 *
	 * @param campo
	 * @param expresionsql
	 */
	public FilterIN(String campo, String expresionsql) {
		this.campo = campo;
		this.expresionsql = expresionsql;
	}

	/**
	 *
	 * @param campo
	 * @param values
	 * @param sm
	 */
	public FilterIN(String campo, List<Object> values, FilterStringMode sm) {
		this.campo = campo;
		this.values = values;
		this.stringMode = sm;
	}

	/**
	 * @return the campo
	 */
	public String getCampo() {
		return campo;
	}

	/**
	 * @return the values
	 */
	public List<Object> getValues() {
		return this.values;
	}

	/**
	 * @param campo the campo to set
	 */
	public void setCampo(String campo) {
		this.campo = campo;
	}

	/**
	 * @return the expresionsql
	 */
	public String getExpresionsql() {
		return expresionsql;
	}

	/**
	 * @param expresionsql the expresionsql to set
	 */
	public void setExpresionsql(String expresionsql) {
		this.expresionsql = expresionsql;
	}

	@Override
	public String getSql() {
		String v;
		LanguageSQL sql = selectLanguage();

		String field = SfRegistry.getINSTANCE().entities().aliases(this.campo);
		if (field == null) {
			field = this.campo;
		}
		if (values != null) {
			if (values.isEmpty()) {
				return "";
			}
			if (values.get(0) instanceof String) {
				field = sql.fField(field);
			}
		}

		v = (values != null) ? valores(sql) : expresionsql;

		return (v.isEmpty()) ? "" : field + " IN (" + v + ")";
	}

	private String valores(LanguageSQL sql) {
		//invoca este método despùes verificar que values de vuelte no null
		StringBuilder sb;
		if (values.isEmpty()) {
			return "";
		}
		
		sb = new StringBuilder();
		int i = 1;
		for (Object o : values) {
			if (i > 1) {
				sb.append(",");
			}
			if (o instanceof String) {
				sb.append(sql.fValue(o));
			} else {
				sb.append(o);
			}
			i++;
		}

		return sb.toString();
	}

	@Override
	public JsonElement getJson() throws ParseExpresionException {
		JsonObject json = new JsonObject();
		json.addProperty("campo", campo);
		json.addProperty("operador", "IN");
		// A subquery is written as its SQL text.
		if (values == null) {
			json.addProperty("valor", expresionsql);
			return json;
		}

		JsonArray array = new JsonArray();
		for (Object o : values) {
			JsonUtils.add(array, o);
		}

		json.add("valor", array);

		return json;
	}
}
