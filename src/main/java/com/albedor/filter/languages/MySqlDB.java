/*
 * MySQL handling of JSON columns and filtered deletes. Values read from a JSON column are expected
 * as text and are parsed with Gson. Values written are serialized back to JSON text and bound with
 * setString.
 */
package com.albedor.filter.languages;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.albedor.data.DAOException;
import com.albedor.data.SfConfig;
import com.albedor.filter.ParseExpresionException;
import com.albedor.filter.SfFilter;
import com.albedor.processor.registry.SfNode;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class MySqlDB extends MotorDB {

    @Override
    public JsonElement objectToJson(Object value) {
        // The value must be a String, because any other type makes this cast throw
        // ClassCastException.
        return new Gson().fromJson((String) value, JsonElement.class);
    }

    @Override
    public void assignJson(PreparedStatement pst, int paramcount, JsonElement value) throws SQLException {
        if (value == null) {
            // A missing JSON value is bound as SQL NULL, so the parameter index is still filled.
            pst.setNull(paramcount, Types.NULL);
        } else {
            pst.setString(paramcount, new Gson().toJson(value));
        }
    }

    @Override
    public String deleteByFilter(SfFilter filter, SfNode rootNode) throws DAOException {
        // Produces DELETE alias FROM table alias WHERE filter, naming the alias after DELETE so
        // that the filter's column references can go through it. For example, table t.orders with
        // alias o gives DELETE o FROM t.orders o WHERE followed by the filter SQL.
        StringBuilder delete = new StringBuilder();
        delete.append("DELETE ");
        String tabla = rootNode.getSql().fullTableName();
        String alias = rootNode.getSql().getAlias();
        delete.append(alias);
        delete.append(" FROM ");
        delete.append(tabla);
        delete.append(" ");
        delete.append(alias);
        StringBuilder where= new StringBuilder("WHERE ");
        try {
            where.append(filter.getSql());
        } catch (ParseExpresionException ex) {
            // A filter parse error is logged together with the statement built so far, then
            // rethrown as a DAOException that carries only the message.
            SfConfig.getInstance().println(SfConfig.LOG_ALL, "ERROR "+delete+" "+ex.getMessage());
            throw new DAOException(ex.getMessage());
        }
        // The two builders are joined with a space.
        return delete+" "+where;
    }
}
