/*
 * Static reflection helpers that read entity metadata and values. They collect fields up the class
 * hierarchy, find accessors by case-insensitive name and invoke them, turning failures into
 * DAOException. They also read the Table, Column and PrimaryKey annotations. Every field search
 * here uses getAllFieldsIncludeSuperClass, so a class's own fields are examined before inherited
 * ones.
 */
package com.albedor.processor;

import com.albedor.anotations.Column;
import com.albedor.anotations.PrimaryKey;
import com.albedor.anotations.Table;
import com.albedor.data.DAOException;
import com.albedor.data.SfConfig;
import com.albedor.data.SfEntity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * <PRE>
 * -------------------------------------------------------------------------
 *
 *                             SfReflection
 *
 * -------------------------------------------------------------------------
 *                               Descripcion
 ****
 * Esta clase interactua con las clases SfEntity, y permite obtener informacion
 * del entity utilizando la reflexión
 *
 * </PRE>
 */
public class SfReflection {

    /**
     * Returns the first field carrying PrimaryKey, searching the object's own class before its
     * superclasses. Returns null for a null object or when no field is annotated. Each field name
     * is logged as LOG_REGISTRY during the search.
     */
    public static Field getFieldPrimaryKey(Object e){
        
        if ( e == null ){
            return null;
        }
        
        List<Field> lista = getAllFieldsIncludeSuperClass(e.getClass());

        for( Field f : lista){
            SfConfig.getInstance().println(SfConfig.LOG_REGISTRY, f.getName());
            if ( f.getAnnotation(PrimaryKey.class) != null ) {
                return f;
            }
        }
        
        return null;
    }

    public static List<Field> getAllFieldsIncludeSuperClass(Class<?> clase) {

        List<Field> lf = new ArrayList<>();
        
        // Walks from the given class up to but not including Object, each class's declared fields,
        // of any access and static ones too, before its superclass's; Object.class yields an empty
        // list.
        for(Class<?> superClass = clase; superClass != Object.class; superClass = superClass.getSuperclass()) {
            
            Field[] f = superClass.getDeclaredFields();
            
            for(int j = 0; j < f.length; j++){
                lf.add(f[j]);
            }
        }
        
        return lf;
    }
    
    public static Method findGetter(Class cl, String fieldname){
        // Upper-casing both sides makes the match case-insensitive, so field active matches
        // getActive, isActive or getACTIVE; the first match in getMethods order wins and
        // parameters are not checked.
        String getter = ("get" + fieldname).toUpperCase();
        String is = ("is" + fieldname).toUpperCase();
        Method method = null;
        
        // getMethods covers public methods only, inherited ones included.
        for ( Method m : cl.getMethods()) {
            
            if ( m.getName().toUpperCase().equals(getter) 
                    || m.getName().toUpperCase().equals(is) ){
                method = m;
                break;
            }
        }
        return method;
    }

    public static Method findSetter(Class cl, String fieldname){
        String setter = ("set" + fieldname).toUpperCase();
        Method method = null;
        
        for ( Method m : cl.getMethods()) {
            
            // Among overloaded setters of the same name, whichever getMethods returns first is
            // used.
            if ( m.getName().toUpperCase().equals(setter) ){
                method = m;
                break;
            }
        }
        return method;
    }

    public static Method findByName(Class cl, String methodname){
        Method method = null;
        
        for ( Method m : cl.getMethods()) {
            // The whole name is compared case-insensitively, returning the first public method so
            // named or null.
            if ( m.getName().toUpperCase().equals(methodname.toUpperCase()) ){
                method = m;
                break;
            }
        }
        
        return method;
    }

    /**
     * A null object or empty name returns null. A missing getter is logged as LOG_ALL and raises
     * DAOException. Exceptions from the getter are rethrown as DAOException carrying the cause.
     */
    public static Object getValue(Object e, String attribname) throws DAOException{
        
        if ( e == null || attribname.isEmpty() ){
            return null;
        }
        
        try {
            Method method = SfReflection.findGetter(e.getClass(), attribname);
            if ( method == null ){
                String msg = "No se encuentra el getter en la clase " 
                        + e.getClass().getCanonicalName() 
                        + " para el atributo " + attribname;
                SfConfig.getInstance().println(SfConfig.LOG_ALL, "ERROR "  +msg);
                throw new DAOException(msg);
            }
            // The getter is invoked with no arguments and a primitive result comes back boxed.
            return method.invoke(e);
        }
        catch (IllegalAccessException | InvocationTargetException ex) {
            // Using the cause's toString keeps the class name of an exception thrown inside the
            // getter.
            throw new DAOException(ex.getCause() == null ? ex.getMessage() : ex.getCause().toString());
        }
    }

    /**
     * A null object or empty name does nothing. A missing setter raises DAOException, and
     * exceptions from the setter are rethrown as DAOException carrying the cause.
     */
    public static void setValue(Object e, String attribname, Object value) throws DAOException{
        
        if ( e == null || attribname.isEmpty() ){
            return;
        }

        try {
            Method method = SfReflection.findSetter(e.getClass(), attribname);
            if ( method == null ){
                throw new DAOException("No se encuentra el setter en la clase " 
                        + e.getClass().getCanonicalName() + " para el atributo " + attribname);
            }
            // The value is the single argument; an IllegalArgumentException from a mismatched type
            // is not caught here and propagates unchanged.
            method.invoke(e, value);
        }
        catch (IllegalAccessException | InvocationTargetException ex) {
            throw new DAOException(ex.getCause() == null ? ex.getMessage() : ex.getCause().toString());
        }
    }

    /**
     * True when any field in the hierarchy has a Column annotation marked autoincremental; fields
     * without Column are ignored and a null class gives false.
     */
    public static boolean hasFieldsAutoIncremental(Class cl) throws DAOException{

        if ( cl == null ) return false;
        
        List<Field> fields = SfReflection.getAllFieldsIncludeSuperClass( cl );

        for( Field f : fields){
            Column columnAnnotation = f.getAnnotation( Column.class );
            if ( columnAnnotation != null ) {
                if ( columnAnnotation.autoincremental() ){
                    return true;
                }
                
            }
        }
        return false;
    }

    public static String getTableName(Class<? extends SfEntity> e){
        Table tableAnnotation = e.getAnnotation(Table.class);
        // Without a Table annotation both the name and the schema come back as an empty string.
        if ( tableAnnotation == null ) return "";
        return tableAnnotation.name();
    }
    
    public static String getSchemaName(Class<? extends SfEntity> e){
        Table tableAnnotation = e.getAnnotation(Table.class);
        if ( tableAnnotation == null ) return "";

        return tableAnnotation.schema();
    }
    
    public static String getPrimaryKey(Class<? extends SfEntity> e){
        List<Field> lista = getAllFieldsIncludeSuperClass(e);
        for (Field f : lista){
            if ( f.getAnnotation(PrimaryKey.class) != null ){
                Column columnAnnotation = f.getAnnotation(Column.class);
                // A primary key without Column yields an empty string, while a Column with an
                // empty name falls back to the field name: @PrimaryKey @Column(name="") Long id
                // gives id.
                if ( columnAnnotation == null ) return "";

                return columnAnnotation.name().isEmpty() ? f.getName() : columnAnnotation.name();
            }
        }
        
        return "";
    }
    
    public static Field findColumn(Class< ? extends SfEntity > e, String columnNameKey){
        
        List<Field> lista = getAllFieldsIncludeSuperClass(e);
        for (Field f : lista){
                
            // Each field is tested by its Java name before its Column name and the first match
            // wins, so a field code with Column name cod is found by code or cod.
            if ( f.getName().equals(columnNameKey) ){
                return f;
            }

            Column columnAnnotation = f.getAnnotation(Column.class);
            if ( columnAnnotation != null ) {
                if ( columnAnnotation.name().equals(columnNameKey) ){
                    return f;
                }
            }
        }
        
        return null;
    }
}
