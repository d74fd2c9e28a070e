/*
 * Formats and parses java.util.Date values as text. Each call builds its own SimpleDateFormat, so
 * no formatter instance is shared between calls or threads.
 */
package com.albedor.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversiones entre fechas y texto.
 */
public class DateTimeUtils {

    /**
     * XXX writes the offset of the default time zone, such as +02:00 or Z, after the milliseconds.
     */
    private static final String ISO8601 = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    public static String dateToStringISO8601(Date date) {
        return dateToString(date, ISO8601);
    }

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * @throws ParseException si el texto completo no es una fecha ISO 8601.
     */
    public static Date StringISO8601ToDate(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(ISO8601);
        // Non-lenient, so out-of-range fields such as month 13 fail instead of rolling over.
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        // This parse reports failure through null instead of throwing. Comparing the index with
        // the length also rejects trailing text.
        if (date == null || position.getIndex() != text.length()) {
            throw new ParseException("No es una fecha ISO 8601: " + text, position.getErrorIndex());
        }
        return date;
    }

}
