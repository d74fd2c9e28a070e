/*
 * Builds SQL comparison fragments for filters as plain strings, each made of a field expression,
 * an operator and a literal from fValue. String values, and the fields compared with them, are
 * wrapped according to the stringMode given at construction, through literal, caseSensitive or
 * noCaseSensitive, which dialect subclasses override. Non-string values are written with toString,
 * and dates as quoted yyyy-MM-dd text.
 */
package com.albedor.filter.languages;

import com.albedor.filter.FilterStringMode;
import com.albedor.utils.DateTimeUtils;

import java.io.Serializable;
import java.util.Date;

public abstract class LanguageSQL implements Serializable {

    protected FilterStringMode stringMode;

    public LanguageSQL(FilterStringMode smode) {
        stringMode = smode;
    }

    public String greater(String field, Object value) {
        return fField(field, value) + ">" + fValue(value);
    }

    public String less(String field, Object value) {
        return fField(field, value) + "<" + fValue(value);
    }

    public String greaterOrEqual(String field, Object value) {
        return fField(field, value) + ">=" + fValue(value);
    }

    public String lessOrEqual(String field, Object value) {
        return fField(field, value) + "<=" + fValue(value);
    }

    public String equals(String field, Object value) {
        return fField(field, value) + "=" + fValue(value);
    }

    public String different(String field, Object value) {
        return fField(field, value) + " <> " + fValue(value);
    }

    /**
     * The wildcard is added before quoting, so in the default mode start_with("name", "Jo") gives
     * upper(name) LIKE upper('Jo%').
     */
    public String start_with(String field, String value) {
        return fField(field, value) + " LIKE " + fValue(value+"%") ;
    }

    public String end_with(String field, String value) {
        return fField(field, value) + " LIKE " + fValue('%'+value);
    }

    public String containts(String field, String value) {
        return fField(field, value) + " LIKE "  + fValue('%'+value+'%');
    }

    /**
     * Field and value are inserted as given, with no quoting or case wrapping, so year("d", 2020)
     * gives (YEAR(d)=2020).
     */
    public String year(String field, Object value) {
        return "(YEAR("+field+")="+value+")";
    }

    /**
     * Strings are quoted and then wrapped by the mode, and a Date becomes a quoted literal using
     * the pattern yyyy-MM-dd. Any other value uses toString, so a null value throws
     * NullPointerException.
     */
    public String fValue(Object value) {
        if (value instanceof String) {
            // Quotes inside the text are doubled so the literal cannot be closed early
            String quoted = "'"+value.toString().replace("'", "''")+"'";
            if (stringMode == FilterStringMode.LITERAL) {return literal(false, quoted);}
            if (stringMode == FilterStringMode.CASE_SENSITIVE) {return caseSensitive(quoted);}
            return noCaseSensitive(quoted);
        }
        if (value instanceof Date) {
            return "'"+DateTimeUtils.dateToString((Date) value,"yyyy-MM-dd")+"'";
        }
        return value.toString();
    }

    /**
     * Always applies the mode's wrapping, whereas the two-argument form below leaves the field
     * bare for non-string values so that numeric or date columns are not put inside upper().
     */
    public String fField(String fieldname) {
        if (stringMode == FilterStringMode.LITERAL) {return literal(true, fieldname);}
        if (stringMode == FilterStringMode.CASE_SENSITIVE) {return caseSensitive(fieldname);}
        return noCaseSensitive(fieldname);
    }
    protected String fField(String fieldname, Object value) {
        if (value instanceof String) {
            if (stringMode == FilterStringMode.LITERAL) {
                return literal(true, fieldname);
            }
            if (stringMode == FilterStringMode.CASE_SENSITIVE) {
                return caseSensitive(fieldname);
            }
            return noCaseSensitive(fieldname);
        }
        return fieldname;
    }

    /**
     * isfieldname lets a dialect treat the field side and the value side differently; the base
     * returns both unchanged.
     */
    public String literal(boolean isfieldname,String value) {
        return value;
    }

    public String caseSensitive(String value) {
        return  value;
    }

    /**
     * Uppercases both sides so that the comparison ignores case.
     */
    public String noCaseSensitive(String value) {
        return  "upper("+value+")";
    }

}
