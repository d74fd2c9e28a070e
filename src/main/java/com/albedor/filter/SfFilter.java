/*
 * Base for all filters: each one renders to SQL and to JSON, and carries a data source name and a
 * string mode that together choose the SQL dialect.
 */
package com.albedor.filter;

import com.google.gson.JsonElement;
import com.albedor.data.SfConnections;
import com.albedor.filter.languages.LanguageSQL;
import com.albedor.filter.languages.MySql;
import com.albedor.filter.languages.PostgreSql;
import com.albedor.filter.languages.StandardSql;

import java.io.Serializable;

public abstract class SfFilter implements Serializable {

    protected String dsName;
    protected FilterStringMode stringMode;
    
    public abstract String getSql() throws ParseExpresionException;
    public abstract JsonElement getJson() throws ParseExpresionException;

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }
    
    protected LanguageSQL selectLanguage() {
        // The product name reported for dsName is upper-cased, so MySQL and PostgreSQL match in
        // any letter case, and any other product falls back to StandardSql. Combining filters set
        // dsName on their operands before they render.
        String dbproductname = SfConnections.getInstance().getDataBaseProductName(dsName).toUpperCase();
        if (dbproductname.equals("MYSQL")) {
            return new MySql(stringMode);
        } else if (dbproductname.equals("POSTGRESQL")) {
            return new PostgreSql(stringMode);
        }

        return new StandardSql(stringMode);
    }

    
}
