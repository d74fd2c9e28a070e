/*
 * Uses the generic dialect unchanged: upper() for case-insensitive matches and YEAR() for year
 * filters.
 */
package com.albedor.filter.languages;

import com.albedor.filter.FilterStringMode;

public class StandardSql extends LanguageSQL {

    public StandardSql(FilterStringMode smode) {
        super(smode);
    }

}
