/*
 * Counterpart of the IS NOT NULL filter for the IS NULL test: the field passes through the
 * registry's aliases, falling back to the stored text, and the JSON form carries a null value.
 */
package com.albedor.filter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.albedor.data.SfConfig;
import com.albedor.json.JsonFilter;
import com.albedor.processor.registry.SfRegistry;

public class FilterIsNull extends SfFilter {

	private String campo;

	public FilterIsNull(String campo) {
		this.campo = campo;
	}

	/**
	 * @return the campo
	 */
	public String getCampo() {
		return campo;
	}

	/**
	 * @param campo the campo to set
	 */
	public void setCampo(String campo) {
		this.campo = campo;
	}

	@Override
	public String getSql() {
		String campo = SfRegistry.getINSTANCE().entities().aliases(this.campo);
		if (campo == null) {
			campo = this.campo;
		}
		// Example: campo c.fecha with no alias gives (c.fecha IS NULL).
		return "(" + campo + " IS NULL)";
	}

	@Override
	public JsonElement getJson() throws ParseExpresionException {
		Gson gson = new GsonBuilder().create();
		JsonElement element = gson.toJsonTree(new JsonFilter(campo, "IS NULL", null));
		// Every getJson call logs the element at LOG_ALL.
		SfConfig.getInstance().println(SfConfig.LOG_ALL, element.toString());
		return element;
	}

}
