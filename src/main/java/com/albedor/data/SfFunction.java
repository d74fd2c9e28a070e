package com.albedor.data;

import com.albedor.filter.ParseExpresionException;
import com.albedor.filter.SfFilter;
import com.albedor.order.OrderBy;
import com.albedor.processor.SfReflection;
import com.albedor.processor.registry.SfNodeFn;
import com.albedor.processor.registry.SfRegistry;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Esta clase abstracta es la clase padre de todas las funciones. Cada clase
 * hija debe estar anotada con @Function para que el programa pueda reconocerla.
 * Contiene atributos con @InputParam para los parámetros de entrada y, si
 * devuelve una tabla, atributos con @Column para las columnas del resultado.
 *
 */
public abstract class SfFunction implements Serializable {

    private String dsName;

    /**
     * Reliza una llamada a la función.
     *
     * @param <T> El tipo del resultado de la funcion.
     * @return El resultado de la función.
     * @throws DAOException Si ocurre algún error al realizar la llamada a la
     * función.
     */
    public <T> T execute() throws DAOException {
        // Registration is lazy and happens on the first call per class. The registry then decides
        // whether the class is a table function.
        SfRegistry.getINSTANCE().functions().registerIfNotExistsFunction(getClass());
        if (SfRegistry.getINSTANCE().functions().isFunctionTable(getClass())) {
            throw new DAOException("ERROR " + getClass().getCanonicalName() + ". El método execute() no se puede usar con una función que devuelva una tabla. Pruebe a usar el método select() en su lugar.");
        }
        // dsName is refreshed from the registry on every call.
        dsName = SfRegistry.getINSTANCE().functions().datasource(getClass());
        Connection con = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        T returnValue = null;
        try {
            try {
                con = SfConnections.getInstance().getConnection(dsName);
                String functionSql = functionAsSql();
                pst = con.prepareStatement(functionSql);
                // JDBC indexes start at 1. Only IN nodes are bound, in the registry's node order,
                // so that order must match the placeholders in the signature. For example, nodes
                // IN a, OUT b, IN c bind a to 1 and c to 2.
                int paramcount = 1;
                for (SfNodeFn node : SfRegistry.getINSTANCE().functions().nodes(getClass())) {
                    if (node.getColumntype().equals(SfConstants.FN_COLUMN_TYPE_IN)) {
                        Object value = SfReflection.getValue(this, node.getAttributename());
                        pst.setObject(paramcount, value);
                        paramcount++;
                    }
                }
                rs = pst.executeQuery();
                // Only the first column of the first row is read, and an empty result returns
                // null.
                if (rs.next()) {
                    returnValue = (T) rs.getObject(1);
                }
            } catch (DAOException | SQLException ex) {
                // The original exception is replaced by a DAOException that carries only its
                // message.
                throw new DAOException(ex.getMessage());
            }
        } finally {
            try {
                if (pst != null) {
                    pst.close();
                }
            } catch (SQLException ex) {
            }
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException ex) {
            }
            try {
                SfConnections.getInstance().closeConnection(con, dsName);
            } catch (SQLException ex) {

            }

        }
        return returnValue;
    }

    /**
     * Reliza una selección sobre una función que devuelve una tabla.
     *
     * @param <S> El tipo de las filas devueltas.
     * @param where Parámetros para la clásula WHERE: se indica en este caso el
     * nombre del atributo entre corchetes [] y su valor (i.e. [descrip] = 'abc'
     * and [codigo] = 'def'.
     * @param orderby Ordenación para la consulta indicando el nombre del
     * atributo entre corchetes [].
     * @return La lista de filas devueltas por la función.
     * @throws DAOException Si ocurre algún error al realizar la llamada a la
     * función.
     */
    public <S extends SfFunction> List<S> select(SfFilter where, OrderBy orderby) throws DAOException {
        SfRegistry.getINSTANCE().functions().registerIfNotExistsFunction(getClass());
        if (!SfRegistry.getINSTANCE().functions().isFunctionTable(getClass())) {
            throw new DAOException("ERROR " + getClass().getCanonicalName() + ". El método select() solo se puede usar con una función que devuelva una tabla. Pruebe a usar el método execute() en su lugar.");
        }
        dsName = SfRegistry.getINSTANCE().functions().datasource(getClass());
        Connection con = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        List<S> table = new ArrayList<>();
        // Any Exception in this block, runtime ones included, is rethrown as a DAOException with
        // only its message.
        try {
            con = SfConnections.getInstance().getConnection(dsName);
            String functionSql = functionTableAsSql(where,orderby);
            pst = con.prepareStatement(functionSql);
            int paramcount = 1;
            for (SfNodeFn node : SfRegistry.getINSTANCE().functions().nodes(getClass())) {
                if (node.getColumntype().equals(SfConstants.FN_COLUMN_TYPE_IN)) {
                    Object value = SfReflection.getValue(this, node.getAttributename());
                    pst.setObject(paramcount, value);
                    paramcount++;
                }
            }
            rs = pst.executeQuery();
            while (rs.next()) {
                // A row that fails conversion ends the select with a DAOException.
                table.add((S) resultSetToObject(rs));
            }
        } catch (Exception ex) {
            throw new DAOException(ex.getMessage());
        } finally {
            try {
                if (pst != null) {
                    pst.close();
                }
            } catch (SQLException ex) {
            }
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException ex) {
            }
            try {
                SfConnections.getInstance().closeConnection(con, dsName);
            } catch (SQLException ex) {
            }

        }
        return table;
    }

    /**
     * Devuelve el SQL correspondiente a una función no tipo tabla.
     *
     * @return Una cadena de texto con el SQL de la función.
     */
    private String functionAsSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        String signature = SfRegistry.getINSTANCE().functions().signature(getClass());
        sb.append(signature);
        return sb.toString();
    }

    /**
     * Devuelve el SQL correspondiente a una función tipo tabla.
     *
     * @return Una cadena de texto con el SQL de la función.
     */
    private String functionTableAsSql(SfFilter filter, OrderBy orderby) throws DAOException {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ");
        String signature = SfRegistry.getINSTANCE().functions().signature(getClass());
        sb.append(signature);
        if (filter != null) {
            // A parse error is reported as a DAOException, so the query never runs without its
            // filter.
            try {
                filter.setDsName(dsName);
                String where = filter.getSql();
                // A blank filter adds no WHERE keyword.
                if (!where.isBlank()) {
                    sb.append(" WHERE ");
                    sb.append(where);
                }
            } catch (ParseExpresionException ex) {
                throw new DAOException("ERROR generando cláusula where en funcion " + getClass().getCanonicalName() + " " + ex.getMessage());
            }
        }
        if(orderby != null) {
            String order = orderby.getSqlNoReg();
            if(!order.isBlank()) {
                sb.append(" ");
                sb.append(order);
            }
        }
        return sb.toString();
    }

    private <T> T resultSetToObject(ResultSet rs) throws DAOException {
        T instance;
        try {
            // Needs an accessible no-argument constructor in the concrete class, and each row gets
            // a fresh instance of getClass().
            instance = (T) getClass().newInstance();
            List<SfNodeFn> nodes = SfRegistry.getINSTANCE().functions().nodes(getClass());
            Method method;
            for (SfNodeFn node : nodes) {
                if (node.getColumntype().equals(SfConstants.FN_COLUMN_TYPE_RESULTSET)) {
                    method = SfReflection.findSetter(getClass(), node.getAttributename());
                    // Attributes without a setter are skipped. A column name missing from the
                    // result makes findColumn throw, and the row's error is raised as a
                    // DAOException.
                    if (method != null) {
                        int col = rs.findColumn(node.getColumnname());
                        method.invoke(instance, rs.getObject(col));
                    }
                }
            }
            return instance;

        } catch (SQLException | InstantiationException | IllegalAccessException | InvocationTargetException ex) {
            SfConfig.getInstance().println(SfConfig.LOG_ALL, "Error conversión function resultsetToObject " + ex.getMessage());
            throw new DAOException("Error conversión function resultsetToObject " + ex);
        }
    }

}
