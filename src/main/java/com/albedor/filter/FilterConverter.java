/*
 * Static entry points that turn a filter into SQL or JSON by delegating to its own getSql and
 * getJson, and parse JSON text back into a filter through JsonConverter.
 */
package com.albedor.filter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.albedor.json.JsonConverter;

public class FilterConverter {

	public static String filterToSql(SfFilter filter) throws ParseExpresionException {

		return filter.getSql();
	}

	public static String filterToStringJson(SfFilter filter) throws ParseExpresionException {
		return filter.getJson().toString();
	}

	public static JsonElement filterToJson(SfFilter filter) throws ParseExpresionException {
		return filter.getJson();
	}

	/**
	 * Returns a raw JsonObject without building any filter.
	 */
	public static JsonObject stringToJson(String json) {
		return new Gson().fromJson(json, JsonObject.class);
	}

	public static SfFilter jsonToSfFilter(String json) throws ParseExpresionException {

		return new JsonConverter(json).toFilter();

	}

}
