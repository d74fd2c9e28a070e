package com.albedor.data;

import com.google.gson.JsonElement;
import com.albedor.anotations.Repository;
import com.albedor.filter.languages.MotorDB;
import com.albedor.processor.SfReflection;
import com.albedor.processor.registry.RegistryObjects;
import com.albedor.processor.registry.SfNode;
import com.albedor.processor.registry.SfRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Esta clase es responsable de gestionar la conversión entre la información de
 * la BBDD y las entidades y viceversa.
 *
 * @param <T>
 */
public class ManagementStatement<T extends SfEntity> {

    // contenedor de objetos ya instanciados por el repositorio.
    private final RegistryObjects registryObjects = new RegistryObjects();
    
    private final Class<? extends SfEntity> mainEntity;
    
    private final String dsName;

    public ManagementStatement(SfRepository repo, Map<Object, Object> objects) {

        Repository rep = repo.getClass().getAnnotation(Repository.class);

        // Entity and data source come from the @Repository annotation when the repository class
        // carries one, and from the repository's own getters otherwise.
        mainEntity = (rep != null ? rep.entity() : repo.getEntity());
        
        dsName = rep != null ? rep.datasource() : repo.getDsName();

        // A null map is allowed and leaves the registry empty. Otherwise each entry pre-seeds it,
        // so rows that match a seeded object can resolve to that object.
        if (objects != null) {

            for (Entry entry : objects.entrySet()) {

                registryObjects.put(entry.getKey(), entry.getValue());

            }

        }

    }

    /**
     * Convierte el ResultSet a un listado de objetos de la entidad actual
     *
     * @param rs
     * @return <code>List</code> con las entidades correspondientes
     * @throws DAOException
     */
    public List<T> select(ResultSet rs) throws DAOException {

        List<T> result = new ArrayList();

        try {

            // Column positions are resolved once per entity node and reused by later result sets,
            // so every select for this entity must return its columns in the same layout.
            updateIndex(rs.getMetaData(), mainEntity);

            while (rs.next()) {

                // Each row is mapped starting from the main entity's node; related entities are
                // built from the same row.
                T t = resultSetToObject(rs, SfRegistry.getINSTANCE().entities().getParent(mainEntity));
                result.add(t);

            }

        } catch (SQLException e) {

            throw new DAOException("ERROR select " + e);

        }

        return result;

    }

    /**
     * Binds only the primary key, to parameter 1, so the statement must have exactly that one
     * placeholder. Afterwards the entity is flagged new again; a failure in that step is only
     * logged.
     */
    public void delete(PreparedStatement pst, T e) throws DAOException {

        try {

            pst.setObject(1, getPrimaryKeyValue(e));
            pst.executeUpdate();

            try {
                setNew(e, true);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                Logger.getLogger(ManagementStatement.class.getName()).log(Level.SEVERE, null, ex);
            }

        } catch (SQLException ex) {

            throw new DAOException("ERROR delete " + ex);

        }

    }

    /**
     * Actualiza la entidad en la BBDD con su estado y valores actuales.
     *
     * @param pst de datos que contiene la intrucción
     * @param e entidad que se actualiza la información
     * @throws DAOException
     */
    public void update(PreparedStatement pst, T e) throws DAOException {

        try {

            // Placeholders follow the registry's child order. Each child that is neither the key
            // nor one-to-one takes the next number, and the key takes the last. Example: with
            // children name, owner (foreign key), profile (one-to-one) and id (key), name binds to
            // 1, owner's key to 2 and id to 3, and profile is saved afterwards.
            int paramcount = 1;

            // aquí se analizan los parámetros de la entidad cuyo nodo es parent.
            SfNode parent = SfRegistry.getINSTANCE().entities().getParent(mainEntity);

            // aquí se almacenan los objetos con 1 a 1 ya que debe ser guardado
            // después de la ejecución del PreparedStatement 
            Map<SfEntity, SfNode> oneToOneList = new LinkedHashMap();

            // se recorre los valores a rellenar excepto la primary key ya que 
            // es la última interrogación
            for (Entry<String, SfNode> entry : parent.getChilds().entrySet()) {

                SfNode child = entry.getValue();

                if (child.getProperties().isPrimaryKey()) {
                    continue;
                }

                String attribname = child.getProperties().getAttribName();

                Method method = SfReflection.findGetter(e.getClass(), attribname);

                if (method == null) {
                    throw new DAOException("UPDATE ERROR. Method not found. Attribute " + attribname);
                }

                Object attrib_value = method.invoke(e);

                // One-to-one children take no placeholder and do not advance paramcount.
                if (child.getProperties().isOneToOne()) {

                    // se almacena para ser guardado posteriormente ya que 
                    // necesita que se ejecute antes el PreparedStatement
                    if (attrib_value != null) {
                        oneToOneList.put((SfEntity) attrib_value, child);
                    }
                    
                } else {

                    if (child.getProperties().isForeingKey()) {

                        // A foreign key is bound as the related entity's primary key value, not as
                        // the entity itself.
                        Field field_primarykey = SfReflection.getFieldPrimaryKey(attrib_value);
                        Object foreignkey_value = SfReflection.getValue(attrib_value, field_primarykey == null ? null : field_primarykey.getName());

                        assignValue(pst, paramcount, foreignkey_value);

                    } else {
                        assignValue(pst, paramcount, attrib_value);
                    }

                    paramcount++;

                }

            }

            // se busca la primary key
            SfNode nodePK = parent.getChildPrimaryKey();
            String attribname = nodePK.getProperties().getAttribName();

            Method method = SfReflection.findGetter(e.getClass(), attribname);

            if (method == null) {
                throw new DAOException("INTERT ERROR. Method not found. Attribute " + attribname);
            }

            Object pk_value = method.invoke(e);
            // The key is bound after all other values, so the statement's last placeholder must
            // stand for the key.
            assignValue(pst, paramcount, pk_value);

            pst.executeUpdate();

            // Related one-to-one entities are saved only after this row is written, and each
            // receives this key.
            saveOneToOneList(oneToOneList, pk_value);

        } catch (SQLException | IllegalAccessException | InvocationTargetException ex) {
            
            throw new DAOException("ERROR update " + ex);
            
        }

    }

    /**
     * Writes the owner's key into the field mapped to each related entity's foreign column, then
     * saves that entity through a new repository on the same data source. A failure is raised as a
     * DAOException but never undoes the owner's write. The map's insertion order sets the save
     * order.
     */
    private void saveOneToOneList(Map<SfEntity, SfNode> oneToOneList, Object pk_value) throws DAOException {
        
        if (oneToOneList.isEmpty()) {
            return;
        }
        
        for (Entry<SfEntity, SfNode> entry : oneToOneList.entrySet()) {

            SfEntity e = entry.getKey();
            SfNode parent = entry.getValue();

            Field f = SfReflection.findColumn(e.getClass(), parent.getSql().getForeignColumnKey());
            Method method = SfReflection.findSetter(e.getClass(), f.getName());

            try {

                if (method == null) {
                    throw new DAOException("INTERT ERROR. Method not found. Attribute " + parent.getSql().getForeignColumnKey());
                }

                method.invoke(e, pk_value);
                SfRepositoryConcrete re = new SfRepositoryConcrete(e.getClass(), dsName);
                re.save(e);

            } catch (DAOException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                Logger.getLogger(ManagementStatement.class.getName()).log(Level.SEVERE, null, ex);
                throw new DAOException("ERROR saveOneToOne " + ex);
            }

        }
        
    }

    /**
     * Inserta el contenido de un objeto en la BBDD.
     *
     * @param pst de datos a ejecutar
     * @param e entidad
     * @throws DAOException
     */
    public void insert(PreparedStatement pst, T e) throws DAOException {

        try {

            int paramcount = 1;
            // Autoincremental children are never bound; their value is read back from the
            // generated keys after execution.
            boolean autoincremental = false;

            // aquí se analizan los parámetros de la entidad cuyo nodo es parent.
            SfNode parent = SfRegistry.getINSTANCE().entities().getParent(mainEntity);

            // aquí se almacenan los objetos con 1 a 1 ya que debe ser guardado
            // después de la ejecución del PreparedStatement
            Map<SfEntity, SfNode> oneToOneList = new LinkedHashMap();

            // Unlike update, the primary key is bound here in its own child position unless it is
            // autoincremental.
            for (Entry<String, SfNode> entry : parent.getChilds().entrySet()) {

                SfNode child = entry.getValue();

                if (child.getProperties().isAutoincremental()) {

                    autoincremental = true;

                } else {

                    String attribname = child.getProperties().getAttribName();

                    Method method = SfReflection.findGetter(e.getClass(), attribname);

                    if (method == null) {
                        throw new DAOException("INTERT ERROR. Method not found. Attribute " + attribname);
                    }

                    Object attrib_value = method.invoke(e);

                    if (child.getProperties().isOneToOne()) {

                        if (attrib_value != null) {
                            oneToOneList.put((SfEntity) attrib_value, child);
                        }

                    } else {

                        if (child.getProperties().isForeingKey()) {

                            Field field_primarykey = SfReflection.getFieldPrimaryKey(attrib_value);
                            Object foreignkey_value = SfReflection.getValue(attrib_value, field_primarykey == null ? null : field_primarykey.getName());
                            assignValue(pst, paramcount, foreignkey_value);
                            
                        } else {
                            assignValue(pst, paramcount, attrib_value);
                        }

                        paramcount++;

                    }

                }

            }

            // se inserta
            pst.executeUpdate();

            // se recupera la primary key si fuera autoincremental
            if (autoincremental) {

                // JDBC hands back generated keys only when the statement was prepared asking for
                // them; otherwise the key cannot be read back here.
                ResultSet rs = pst.getGeneratedKeys();

                // Every returned row writes the key field, so if several rows come back the last
                // one wins.
                while (rs.next()) {
                    
                    Object result = rs.getObject(1);
                    Field f = SfReflection.getFieldPrimaryKey(e);
                    SfReflection.setValue(e, f.getName(), valueAs(result, f.getType()));

                }

            }

            setNew(e, false);

            // The key is read after any generated value has been written, so one-to-one children
            // receive the final key.
            Field fpk = SfReflection.getFieldPrimaryKey(e);
            Object pk_value = SfReflection.getValue(e, fpk.getName());

            saveOneToOneList(oneToOneList, pk_value);

        } catch (SQLException | IllegalAccessException | InvocationTargetException ex) {
            
            throw new DAOException("ERROR insert " + ex);
            
        }

    }

    /**
     * Convierte el valor de la clave primaria al tipo numérico del campo (Long, long, Integer o
     * int), ya que el driver la devuelve como Long, Integer o BigInteger.
     * @param value
     * @param type
     * @return
     * @throws DAOException 
     */
    private Object valueAs(Object value, Class type) throws DAOException {
        
        if (value.getClass() == type) {
            
            return value;
            
        }

        if ((type == Long.class || type == long.class) && (value instanceof Number)) {

            return ((Number) value).longValue();

        }

        if ((type == Integer.class || type == int.class) && (value instanceof Number)) {

            return ((Number) value).intValue();

        }

        throw new DAOException("ERROR en el tipo devuelto de la clave primaria. "
                + "Valor de tipo " + value.getClass().getCanonicalName()
                + " debería ser tipo " + type.getCanonicalName());
        
    }

    /**
     * Order matters: Timestamp and Time both extend java.util.Date, so testing Date first would
     * bind them as a plain DATE value.
     */
    private void assignValue(PreparedStatement pst, int paramcount, Object value) throws SQLException {
        
        if (value instanceof Timestamp) {
            
            pst.setTimestamp(paramcount, (Timestamp) value);

        } else {

            if (value instanceof Time) {
                
                pst.setTime(paramcount, (Time) value);
                
            } else {

                // Any other Date subclass, java.sql.Date included, is rebound as a java.sql.Date
                // with the same milliseconds.
                if (value instanceof Date) {
                    
                    Date d = (Date) value;
                    pst.setObject(paramcount, new java.sql.Date(d.getTime()));
                    
                } else {
                    
                    // JSON is not passed to setObject; the MotorDB built for this data source
                    // binds it.
                    if (value instanceof JsonElement) {
                        
                        MotorDB.buildMotorDB(dsName).assignJson(pst, paramcount, (JsonElement) value);
                        
                    } else {
                        
                        pst.setObject(paramcount, value);
                        
                    }

                }

            }

        }

    }

    /**
     * Método recursivo que hace el "mapping" de la información del Resultset a
     * un objeto de la entidad principal.
     *
     * @param rs conjunto de datos resultado de la consulta
     * @param parent nodo que corresponde a la entidad
     * @return
     * @throws DAOException
     */
    private T resultSetToObject(ResultSet rs, SfNode parent) throws DAOException {

        if (parent == null) {
            return null;
        }

        T instancia = null;

        try {

            // Class.forName expects the binary name, which differs from the canonical name for a
            // nested class, so entity classes must be top-level. They also need an accessible
            // no-argument constructor.
            Class clase = Class.forName(parent.getProperties().getClase().getCanonicalName());
            instancia = (T) clase.newInstance();
            // Objects built from rows are marked as already stored, not new.
            setNew(instancia, false);

            // se itera los campos de la entidad
            for (Entry<String, SfNode> entry : parent.getChilds().entrySet()) {

                // se recupera el nodo correspondiente
                SfNode child = entry.getValue();

                if (child == null) {
                    continue;
                }

                // Foreign-key children are built from the same row by recursion and installed
                // through their setter; if there is no setter the field stays unset.
                if (child.getProperties().isForeingKey()) {

                    // parte que se encarga de cargar las entidades que deben ser
                    // instanciadas.
                    T instanciafk = null;

                    if (child.getProperties().isOneToOne()) {
                        instanciafk = oneToOne(rs, instancia, child);
                    } else {
                        instanciafk = foreignKey(rs, instancia, child);
                    }

                    // ahora debe instalarse la fk en instancia como un atributo
                    // más.
                    Method method = SfReflection.findSetter(clase, child.getProperties().getAttribName());

                    if (method != null) {

                        method.invoke(instancia, instanciafk);

                    }

                    continue;

                } else {

                    // instalación de la información en memoria.
                    Method method = SfReflection.findSetter(clase, child.getProperties().getAttribName());

                    if (method != null) {

                        // el nombre del campo en la BBDD se sustituye por el entero previamente 
                        // recuperado.
                        Integer index = child.getSql().getIndex();
                        
                        // The index is null when updateIndex found no column for this node, for
                        // example a field absent from the select list.
                        if (index == null) {
                            
                            SfConfig.getInstance().println(SfConfig.LOG_ALL, "ERROR " + child.getTagEL() + " no encontrado");
                            throw new DAOException("ERROR " + child.getTagEL() + " no encontrado en el resultset");
                            
                        }
                        
                        Object value = rs.getObject(child.getSql().getIndex());

                        try {

                            // cuando el campo es char debe ser pasado como caracter
                            if (child.getProperties().getClase() == char.class) {

                                // A char field takes the first character of the column's string.
                                // An empty string or a null value throws here and ends the whole
                                // select.
                                char c = ((String) value).charAt(0);
                                method.invoke(instancia, c);

                            } else {

                                // cuando el campo es un json debe ser convertido a JsonElement
                                if (child.getProperties().getClase() == (JsonElement.class)) {
                                    
                                    JsonElement jsonElement = MotorDB.buildMotorDB(dsName).objectToJson(value);
                                    method.invoke(instancia, jsonElement);

                                } else {

                                    method.invoke(instancia, value);
                                    
                                }

                            }

                        } catch (IllegalArgumentException e) {
                            
                            SfConfig.getInstance().println(SfConfig.LOG_ALL, "ERROR asignación método " + method.getName() + " " + e.getMessage());
                            
                        }

                    }
                }

            }

            // A row whose key is already registered returns the earlier object, so repeated rows,
            // such as the same owner joined to several children, share one instance. Rows without
            // a key are never registered.
            Object primaryKey = getPrimaryKeyValue(instancia);

            if (primaryKey == null) {

                return instancia;

            } else {

                Object repobj = registryObjects.get(primaryKey, instancia);

                if (repobj == null) {

                    registryObjects.put(primaryKey, instancia);
                    return instancia;

                } else {
                    return (T) repobj;
                }

            }

        } catch (SQLException | ClassNotFoundException | InstantiationException | IllegalAccessException | InvocationTargetException ex) {
            
            SfConfig.getInstance().println(SfConfig.LOG_ALL, "Error conversión resultsetToObject " + ex.getMessage());
            throw new DAOException("Error conversión resultsetToObject " + ex);
            
        }

    }

    /**
     * A related entity whose primary key came back null, as with an outer join that matched
     * nothing, is returned as null rather than as an empty object.
     */
    private T oneToOne(ResultSet rs, T instancia, SfNode child) throws DAOException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        // la entidad relacionada se carga desde el nodo hijo
        T instanciafk = resultSetToObject(rs, child);

        if (getPrimaryKeyValue(instanciafk) == null) {
            
            return null;
            
        } else {

            setNew(instanciafk, false);
            return instanciafk;

        }
    
    }

    /**
     * The foreign column's own value decides: null means there is no related entity; otherwise the
     * entity is built from the columns of the same row.
     */
    private T foreignKey(ResultSet rs, T instancia, SfNode child) throws SQLException, DAOException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        Object value = rs.getObject(child.getSql().getIndex());

        if (value != null) {

            T instanciafk = resultSetToObject(rs, child);
            setNew(instanciafk, false);

            return instanciafk;

        } else {

            return null;

        }
        
    }

    /**
     * Establece el estado new de una entidad.
     *
     * @param o
     * @param n
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    private void setNew(T o, boolean n) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        Class c = o.getClass();

        Method method = SfReflection.findByName(c, "setNew");
        
        if (method != null) {
            
            method.invoke(o, n);
            
        }

    }

    /**
     * Busca entre los atributos la clave primaria y devuelve su valor.
     *
     * @param e
     * @return Object
     * @throws DAOException
     */
    public Object getPrimaryKeyValue(T e) throws DAOException {

        try {

            Field pk = SfReflection.getFieldPrimaryKey(e);
            
            if (pk == null) {
                return null;
            }
            
            String attribname = pk.getName();
            Method method = SfReflection.findGetter(e.getClass(), attribname);
            
            if (method == null) {
                return null;
            } else {
                return method.invoke(e);
            }

        } catch (IllegalAccessException | InvocationTargetException ex) {
           
            throw new DAOException("ERROR getPrimaryKeyValue " + ex);
            
        }

    }

    /**
     * Al recuperar la información de la BBDD, se debe actualizar el índice a 
     * través del nombre del campo y el nombre de la tabla con ese nombre.
     * @param rsmd
     * @param entity 
     */
    private void updateIndex(ResultSetMetaData rsmd, Class<? extends SfEntity> entity) {

        SfNode parent = SfRegistry.getINSTANCE().entities().getParent(entity);

        if (parent == null) {
            return;
        }

        if (parent.getSql().getIndex() != null) {
            return;
        }

        // Marked before scanning, so the scan runs only once per entity node, even if it fails
        // partway.
        parent.getSql().setIndex(0);

        try {

            int tablecount = 0;

            String tableName_Work = rsmd.getTableName(1);
            String firstColumn_Work = rsmd.getColumnLabel(1);

            for (int i = 1; i <= rsmd.getColumnCount(); i++) {

                String tableName_pointer = rsmd.getTableName(i);

                // Each table is selected as alias.*, so a join to the same table as the one
                // before starts where that table's first column comes round again.
                if (!tableName_Work.equals(tableName_pointer)
                        || (i > 1 && firstColumn_Work.equals(rsmd.getColumnLabel(i)))) {

                    tablecount++;
                    tableName_Work = tableName_pointer;
                    firstColumn_Work = rsmd.getColumnLabel(i);

                }

                String fullColumnName = rsmd.getTableName(i) + tablecount + "." + rsmd.getColumnLabel(i);
                SfNode child = SfRegistry.getINSTANCE().entities().find(fullColumnName, parent);

                // Columns with no matching node are ignored.
                if (child != null) {
                    
                    child.getSql().setIndex(i);
                    SfConfig.getInstance().println(SfConfig.LOG_REGISTRY, child.toString());
                    
                }

            }

        } catch (SQLException ex) {
            Logger.getLogger(ManagementStatement.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}
