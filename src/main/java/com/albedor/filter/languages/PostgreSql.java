/*
 * PostgreSQL dialect: year uses EXTRACT(year FROM field). Both case modes pass text through
 * unaccent, and the case-insensitive mode also applies upper. LITERAL mode keeps the base
 * behavior.
 */
package com.albedor.filter.languages;

import com.albedor.filter.FilterStringMode;

public class PostgreSql extends LanguageSQL {

    public PostgreSql(FilterStringMode smode) {
        super(smode);
    }
    @Override
    public String year(String campo, Object value) {
        return "(EXTRACT(year FROM "+campo+")="+value+")";
    }
    @Override
    public String caseSensitive(String value) {
        return  "unaccent("+value+")";
    }
    @Override
    public String noCaseSensitive(String value) {
        return  "upper(unaccent("+value+"))";
    }

}
