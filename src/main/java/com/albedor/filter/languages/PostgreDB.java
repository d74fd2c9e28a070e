/*
 * PostgreSQL handling of JSON columns and filtered deletes. Column values arrive as PGobject
 * instances, and their text is parsed by Gson. Writes wrap the serialized JSON in a PGobject typed
 * json, so the driver sends it as that type rather than as a plain string. deleteByFilter builds
 * the statement from the root node's table and alias plus the filter's SQL.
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

import org.postgresql.util.PGobject;

public class PostgreDB extends MotorDB {


    @Override
    public JsonElement objectToJson(Object value) {
        // A null column value yields null instead of failing the cast below.
        if (value == null) {
            return null;
        }
        // Any non-null value that is not a PGobject throws ClassCastException.
        PGobject pgo = (PGobject) value;
        String json = pgo.toString();
        return new Gson().fromJson(json, JsonElement.class);
    }

    @Override
    public void assignJson(PreparedStatement pst, int paramcount, JsonElement value) throws SQLException {
        if (value == null) {
            pst.setNull(paramcount, Types.NULL);
        } else {
            String jsonStr = new Gson().toJson(value);
            PGobject pgObject = new PGobject();
            // The type is set to json, not jsonb, so the parameter is typed as json.
            pgObject.setType("json");
            pgObject.setValue(jsonStr);
            pst.setObject(paramcount, pgObject);
        }
    }

    @Override
    public String deleteByFilter(SfFilter filter, SfNode rootNode) throws DAOException {
        StringBuilder delete = new StringBuilder();
        // PostgreSQL's form puts the alias only after the table, for example DELETE FROM t.orders
        // o WHERE followed by the filter SQL.
        delete.append("DELETE FROM ");
        String tabla = rootNode.getSql().fullTableName();
        String alias = rootNode.getSql().getAlias();
        delete.append(tabla);
        delete.append(" ");
        delete.append(alias);
        StringBuilder where= new StringBuilder("WHERE ");
        try {
            where.append(filter.getSql());
        } catch (ParseExpresionException ex) {
            // A parse error is logged with the partial statement and surfaces as a DAOException
            // holding only the message.
            SfConfig.getInstance().println(SfConfig.LOG_ALL, "ERROR "+delete+" "+ex.getMessage());
            throw new DAOException(ex.getMessage());
        }
        return delete+" "+where;
    }
}
