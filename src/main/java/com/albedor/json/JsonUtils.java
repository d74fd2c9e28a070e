/*
 * Adds Java values to Gson objects and arrays according to their runtime type. Numbers, booleans,
 * characters and strings are stored as JSON primitives, and dates as ISO 8601 text from
 * DateTimeUtils. A null container is ignored. A null value, or a value of any other type, adds
 * nothing, so the property or element is simply absent rather than JSON null.
 */
package com.albedor.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.albedor.utils.DateTimeUtils;

import java.io.Serializable;
import java.util.Date;

public class JsonUtils implements Serializable {

    public static void addProperty(JsonObject json, String property, Object data) {
        if (json == null) {
            return;
        }

        // The type checks run in this order and each one returns, so a value is added at most
        // once.
        if (data instanceof Number) {
            json.addProperty(property, (Number) data);
            return;
        }

        if (data instanceof Boolean) {
            json.addProperty(property, (Boolean) data);
            return;
        }

        if (data instanceof Character) {
            json.addProperty(property, (Character) data);
            return;
        }

        if (data instanceof String) {
            json.addProperty(property, (String) data);
            return;
        }

        // Subclasses of java.util.Date, such as java.sql.Timestamp, also take this branch and are
        // written as ISO 8601 text.
        if (data instanceof Date) {
            json.addProperty(property, DateTimeUtils.dateToStringISO8601((Date) data));
            return;
        }

        if (data instanceof java.sql.Date) {
            json.addProperty(property, DateTimeUtils.dateToStringISO8601(new Date(((java.sql.Date) data).getTime())));
        }
    }

    /**
     * Applies the same type order and rules as addProperty, appending an element instead of
     * setting a property.
     */
    public static void add(JsonArray array, Object data) {

        if (array == null) {
            return;
        }

        if (data instanceof Number) {
            array.add((Number) data);
            return;
        }

        if (data instanceof Boolean) {
            array.add((Boolean) data);
            return;
        }

        if (data instanceof Character) {
            array.add((Character) data);
            return;
        }

        if (data instanceof String) {
            array.add((String) data);
            return;
        }

        if (data instanceof Date) {
            array.add(DateTimeUtils.dateToStringISO8601((Date) data));
            return;
        }

        if (data instanceof java.sql.Date) {
            array.add(DateTimeUtils.dateToStringISO8601(new Date(((java.sql.Date) data).getTime())));
        }
    }
}
