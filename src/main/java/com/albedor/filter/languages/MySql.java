/*
 * MySQL dialect: in LITERAL mode a value gets a BINARY prefix while field names stay bare, and the
 * case-insensitive mode adds no wrapping at all.
 */
package com.albedor.filter.languages;

import com.albedor.filter.FilterStringMode;

public class MySql extends LanguageSQL {


    public MySql(FilterStringMode smode) {
        super(smode);

    }

    @Override
    public String literal(boolean isfieldname,String value) {
        if (isfieldname) {
            return value;
        } else {
            return "BINARY " + value;
        }
    }

    @Override
    public String noCaseSensitive(String value) {
        return value;
    }

}
