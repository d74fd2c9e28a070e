/*
 * Caches, per SfFunction subclass, the parameter and result columns that a database function
 * reports through JDBC metadata. registerIfNotExistsFunction reads the class's @Function
 * annotation, queries getFunctionColumns on the named data source, and builds one SfNodeFn per
 * returned row. It then links each field annotated @InputParam or @Column to the node with the
 * matching column name. isFunctionTable, signature and nodes only read the cached lists, so a
 * class must be registered before signature is called. The map is a plain HashMap shared by every
 * call on the instance.
 */
package com.albedor.processor.registry;

import com.albedor.anotations.Column;
import com.albedor.anotations.Function;
import com.albedor.anotations.InputParam;
import com.albedor.data.DAOException;
import com.albedor.data.SfConnections;
import com.albedor.data.SfConstants;
import com.albedor.data.SfFunction;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class SfRegistryFunctions {

    /**
     * Each list holds one node per metadata row, in driver order; only non-empty lists are stored,
     * so get(0) is defined for any registered class.
     */
    private final Map<Class<? extends SfFunction>, List<SfNodeFn>> functions;
    
    public SfRegistryFunctions() {
        
        functions = new HashMap<>();    
    }

    public boolean isFunctionTable(Class<? extends SfFunction> fn) {
        
        List<SfNodeFn> nodesFn = functions.get(fn);
        // An unregistered class reports false instead of failing.
        if (nodesFn == null)
            return false;
        
        // analyze gives every node the same returnTable flag, so the first node stands for the
        // whole function.
        return nodesFn.get(0).isReturnTable();

    }
    
    /**
     * Registration is keyed by class. Later calls for the same class return without touching the
     * database. A function the metadata does not know is not registered.
     */
    public void registerIfNotExistsFunction(Class<? extends SfFunction> fn) throws DAOException {
        
        if (functions.get(fn) != null)
            return;
        
        // Annotation errors and database errors surface here as DAOException before anything is
        // cached.
        List<SfNodeFn> nodesFn = functionToListNode(fn);     
        if (nodesFn.isEmpty())
            throw new DAOException("No se encuentra la función " + fn.getCanonicalName());
      
        functions.put(fn, nodesFn);
        
    }

    private List<SfNodeFn> functionToListNode(Class<? extends SfFunction> fn) throws DAOException {
                
        Function function = fn.getAnnotation(Function.class);
        if (function == null)
            throw new DAOException("No existe la anotación @Function " + fn.getCanonicalName());
        
        String catalog = function.catalog();
        String schema  = function.schema();
        String name = function.name();
        // Catalog and schema may be blank and reach the metadata query unchanged; only name and
        // datasource are required.
        if (name.isBlank())
            throw new DAOException("No existe el parámetro name." + getClass().getCanonicalName());
        
        String dsName = function.datasource();
        if (dsName.isBlank())
            throw new DAOException("No existe el parámetro datasource." + getClass().getCanonicalName());
        
        List<SfNodeFn> params = analyze(dsName, catalog, schema, name);
        
        updateAttributes(fn, params);
        
        return params;
    }
    
    private List<SfNodeFn> analyze(String dsName, String catalog, String schema, String functionname) throws DAOException {
        
        // The data source is resolved by name through the SfConnections singleton, so the
        // annotation's datasource text must match a name known there.
        DataSource ds = SfConnections.getInstance().getDataSource(dsName);
        if (ds == null)
            throw new DAOException("Datasource " + dsName + " no válido");
        
        List<SfNodeFn> params = new ArrayList<>();
        // try-with-resources closes the result set and the connection even when reading a row
        // throws.
        try (Connection con = ds.getConnection()) {
            
            DatabaseMetaData databaseMetaData = con.getMetaData();            
            // The "%" column pattern asks for every parameter and result column of the function.
            try (ResultSet resultSet = databaseMetaData.getFunctionColumns(catalog, schema, functionname, "%")) {

                //es una funcion de tabla?
                boolean haycolumnas = false;
                while (resultSet.next()) {
                    
                    SfNodeFn node = new SfNodeFn();
                    node.setCatalog(resultSet.getString("FUNCTION_CAT"));
                    node.setSchema(resultSet.getString("FUNCTION_SCHEM"));
                    node.setName(resultSet.getString("FUNCTION_NAME"));
                    
                    node.setColumnname(resultSet.getString("COLUMN_NAME"));
                    node.setColumntype(resultSet.getShort("COLUMN_TYPE"));
                    node.setDatatype(resultSet.getInt("DATA_TYPE"));
                    // The flag turns true once any row has the result-set column type and stays
                    // true; rows IN, IN, RESULTSET give true.
                    haycolumnas = haycolumnas  || node.getColumntype().equals( SfConstants.FN_COLUMN_TYPE_RESULTSET);
                    
                    params.add(node);
                
                }
                // The flag can only be applied after the loop, since it depends on every row.
                for (SfNodeFn node: params) 
                    node.setReturnTable(haycolumnas);
                
            }
        } catch (SQLException ex) {
            // Only the SQL error's message is carried into the DAOException.
            throw new DAOException(ex.getMessage());            
        }

        return params;
    }
    
    private void updateAttributes(Class<? extends SfFunction> fn, List<SfNodeFn> nodes) throws DAOException {
        
        /*A cada campo (atributo) de la clase se le asigna su anotacion, si la tiene ('InputParam' o 'Column')*/
        Field[] atributos = fn.getDeclaredFields();
        
        /*si el campo tiene la anotación InputParam.name o la de Column.name*/
        for(Field f: atributos){
            
            InputParam inputParamAnnotation = f.getAnnotation(InputParam.class);
            if (inputParamAnnotation != null) {
                
                // The annotation's name wins, otherwise the field name is used; a field codigo
                // with @InputParam(name="p_code") is linked to the node whose COLUMN_NAME is
                // p_code.
                String param = inputParamAnnotation.name().isBlank() 
                        ? f.getName()
                        : inputParamAnnotation.name(); 
                // Only the first node with that column name receives the field name.
                for(SfNodeFn node: nodes)  {
                    if (node.getColumnname().equals(param)) {
                        node.setAttributename(f.getName());
                        break;
                    }
                }
            }                


            // The @Column pass runs after the @InputParam pass for the same field, so a field
            // carrying both is matched twice.
            Column columnAnnotation = f.getAnnotation(Column.class);
            if (columnAnnotation != null) {
                
                String param = columnAnnotation.name().isBlank() 
                        ? f.getName()
                        : columnAnnotation.name(); 
                for(SfNodeFn node: nodes)  {
                    if (node.getColumnname().equals(param)) {
                        node.setAttributename(f.getName());
                        break;
                    }
                }

            }                
        }
    }
    
    /**
     * Reads the annotation directly, so it works whether or not the class is registered.
     */
    public String datasource(Class<? extends SfFunction> fn) throws DAOException {
        
        Function function = fn.getAnnotation(Function.class);
        if (function == null)
            throw new DAOException("No existe la anotación @Function " + fn.getCanonicalName());
        
        return function.datasource();
    }
    
    /**
     * Builds call text with one placeholder per IN column; schema app, name ventas, three IN rows
     * and one result-set row give app.ventas(?,?,?), and no IN rows give app.ventas().
     */
    public String signature(Class<? extends SfFunction> fn) {
        
        List<SfNodeFn> params = functions.get(fn);
        
        String signature;
       
        signature = fullname(params.get(0));
        signature = signature + "(";
        
        int paramcount = 0;
        for (SfNodeFn node: params)
        {
            if (node.getColumntype().equals(SfConstants.FN_COLUMN_TYPE_IN)) 
                paramcount++;
        }
        // A comma goes between placeholders but not after the last one.
        for (int i = 1; i<= paramcount; i++){
            signature = signature + "?";
            if (i < paramcount)             
                signature = signature + ",";
        }
            
        signature = signature + ")";
        
        return signature;
    }

    /**
     * A null catalog or schema is left out; catalog null, schema app, name f gives app.f.
     */
    public String fullname(SfNodeFn node) {
        
            StringBuilder sb = new StringBuilder();
            if (node.getCatalog() != null) {
                sb.append(node.getCatalog());
                sb.append(".");                
            }
            if (node.getSchema() != null) {
                sb.append(node.getSchema());
                sb.append(".");                
            }
            sb.append(node.getName());
            return sb.toString();
    }

    /**
     * Returns the cached list itself, or null for an unregistered class.
     */
    public List<SfNodeFn> nodes(Class<? extends SfFunction> fn) {
        return functions.get(fn);
    }
}
