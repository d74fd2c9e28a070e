package com.albedor.data;

import com.albedor.anotations.InputParam;
import com.albedor.anotations.OutputParam;
import com.albedor.anotations.Procedure;
import com.albedor.processor.SfReflection;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Esta clase implementa las operaciones de ejecución basadas en un objeto en
 * memoria . Este objeto se crea a partir de una clase anotada con @Procedure,
 * la cual indica que su objetivo es la generación de operaciones para la
 * llamada a un procedimiento.
 *
 */
public abstract class SfProcedure implements Serializable {

    private String catalog;
    private String schema;
    private String name;
    private String dsName;
    /**
     * Filled by checkParams on each execute. The keys are the JDBC parameter names used for
     * binding.
     */
    private final Map<String, Field> inputParams = new HashMap();
    private final Map<String, Field> outputParams = new HashMap();

    /**
     * Ejecuta el procedimiento.
     *
     * @throws DAOException si la clase no está anotada correctamente con
     * @Procedure.
     * @throws DAOException si ocurre algún error al conectarse a la base de
     * datos.
     */
    public void execute() throws DAOException {
        // Annotation and parameter checks run before any connection is taken.
        check();
        Connection dbConnection = null;
        CallableStatement callableStatement = null;
        try {
            dbConnection = SfConnections.getInstance().getConnection(dsName);

            String storeProc = callProcedure();
            callableStatement = dbConnection.prepareCall(storeProc);
            Field f;
            Object value;
            // Parameters are bound by name, so HashMap iteration order does not matter.
            for (Map.Entry<String, Field> entry : inputParams.entrySet()) {
                f = entry.getValue();
                value = SfReflection.getValue(this, f.getName());
                callableStatement.setObject(entry.getKey(), value);

            }
            for (Map.Entry<String, Field> entry : outputParams.entrySet()) {
                f = entry.getValue();
                OutputParam opp = f.getAnnotation(OutputParam.class);
                callableStatement.registerOutParameter(entry.getKey(), opp.type());
            }

            callableStatement.executeUpdate();

            for (Map.Entry<String, Field> entry : outputParams.entrySet()) {
                f = entry.getValue();
                value = callableStatement.getObject(entry.getKey());
                if (value instanceof BigInteger) {
                    // Only a boxed Long field gets the BigInteger converted, and a primitive long
                    // field receives it unchanged. longValue keeps the low 64 bits, so larger
                    // values wrap.
                    if (f.getGenericType() == Long.class) {
                        value = ((BigInteger) value).longValue();
                    }
                }
                SfReflection.setValue(this, f.getName(), value);
            }
        } catch (SQLException ex) {
            throw new DAOException(ex.getMessage());
        } finally {
            try {
                if (callableStatement != null) {
                    callableStatement.close();
                }
            } catch (SQLException ex) {

            }
            // La conexión de una transacción activa no se cierra
            try {
                SfConnections.getInstance().closeConnection(dbConnection, dsName);
            } catch (SQLException ex) {
            }
        }
    }

    /**
     * Se comprueba que la clase está anotada con @Procedure y se obtienen sus
     * parámetros.
     *
     * @throws DAOException si la anotación @Procedure no existe o está
     * incompleta.
     */
    private void check() throws DAOException {
        checkProcedureAnnotation();
        checkParams();
    }

    /**
     * Se comprueba que la clase está anotada con @Procedure obteniendo sus
     * parámetros catalog, name, schema y datasource.
     *
     * @throws DAOException si no existe @Procedure.
     * @throws DAOException si no existe el parámetro name.
     * @throws DAOException si no existe el parámetro datasource.
     */
    private void checkProcedureAnnotation() throws DAOException {
        Procedure proc = getClass().getAnnotation(Procedure.class);
        if (proc == null) {
            throw new DAOException("No existe la anotación @Procedure " + getClass().getCanonicalName());
        }
        this.catalog = proc.catalog();
        this.schema = proc.schema();
        // A blank schema defaults to "public", so the call is always schema-qualified.
        if (schema.isBlank()) {
            this.schema = "public";
        }
        this.name = proc.name();
        if (name.isBlank()) {
            throw new DAOException("No existe el parámetro name." + getClass().getCanonicalName());
        }
        this.dsName = proc.datasource();
        if (dsName.isBlank()) {
            throw new DAOException("No existe el parámetro datasource." + getClass().getCanonicalName());
        }
    }

    /**
     * Se recogen los atributos de la clase anotados con @InputParam o
     * @OutputParam, indexados por su propiedad name o, si está vacía, por el
     * nombre del atributo.
     */
    private void checkParams() throws DAOException {
        // getDeclaredFields covers only this class, not inherited fields. A field with both
        // annotations lands in both maps and counts twice in the placeholder total.
        Field[] fields = getClass().getDeclaredFields();
        for (Field f : fields) {
            InputParam inputParamAnnotation = f.getAnnotation(InputParam.class);
            if (inputParamAnnotation != null) {
                // Two fields with the same effective name keep only the last one seen.
                if (inputParamAnnotation.name().isBlank()) {
                    inputParams.put(f.getName(), f);
                } else {
                    inputParams.put(inputParamAnnotation.name(), f);
                }
            }

            OutputParam outputParamAnnotation = f.getAnnotation(OutputParam.class);
            if (outputParamAnnotation != null) {
                if (outputParamAnnotation.name().isBlank()) {
                    outputParams.put(f.getName(), f);
                } else {
                    outputParams.put(outputParamAnnotation.name(), f);
                }
            }
        }
    }

    /**
     * Se obtiene la sentencia de llamada al procedimiento con su nombre
     * completo.
     *
     * @return La sentencia de llamada al procedimiento.
     */
    private String callProcedure() {
        StringBuilder fullname = new StringBuilder();
        if (catalog != null && !catalog.isBlank()) {
            fullname.append(catalog);
            fullname.append(".");
        }
        if (schema != null && !schema.isBlank()) {
            fullname.append(schema);
            fullname.append(".");
        }
        fullname.append(name);
        StringBuilder sb = new StringBuilder();
        int p;
        sb.append("{");
        sb.append("call ");
        sb.append(fullname.toString());
        sb.append("(");
        // One placeholder per map entry. For example, two inputs and one output on procedure p
        // give "{call public.p(?,?,?)};".
        p = inputParams.size() + outputParams.size();
        for (int i = 1; i <= p; i++) {
            sb.append("?");
            if (i < p) {
                sb.append(",");
            }
        }
        sb.append(")");
        sb.append("};");
        return sb.toString();
    }
}
