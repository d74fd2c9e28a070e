/*
 * Defines the per-database handling of JSON column values and filtered deletes. buildMotorDB looks
 * up the product name of the named data source and uppercases it. An exact MYSQL or POSTGRESQL
 * match returns that engine's subclass, and any other name gets StandardDB.
 */
package com.albedor.filter.languages;

import com.google.gson.JsonElement;
import com.albedor.data.DAOException;
import com.albedor.data.SfConnections;
import com.albedor.filter.SfFilter;
import com.albedor.processor.registry.SfNode;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class MotorDB implements Serializable {

    public static MotorDB buildMotorDB(String dsName) {
        String dbproductname = SfConnections.getInstance().getDataBaseProductName(dsName).toUpperCase();
        if (dbproductname.equals("MYSQL")) {
            return new MySqlDB();
        }

        if (dbproductname.equals("POSTGRESQL")) {
            return new PostgreDB();
        }
        return new StandardDB();
    }

    public abstract JsonElement objectToJson(Object value);

    /**
     * paramcount is the JDBC parameter index that the value is bound to.
     */
    public abstract void assignJson(PreparedStatement pst, int paramcount, JsonElement value) throws SQLException;

    public abstract String deleteByFilter(SfFilter filter, SfNode rootNode) throws DAOException;
}
