/*
 * Mutable holder filled field by field through setters. Until a setter runs, each field keeps its
 * Java default: null, 0 or false.
 */
package com.albedor.processor.registry;

/**
 * Una columna de una función de la BBDD, tal como la describe
 * DatabaseMetaData.getFunctionColumns.
 */
public class SfNodeFn {

    private String catalog;
    private String schema;
    private String name;
    private String columnname;
    /**
     * Boxed Short, so it reads null until set, unlike the int datatype. In getFunctionColumns the
     * column kind is reported as a short.
     */
    private Short columntype;
    /**
     * Primitive int, so it reads 0 until setDatatype is called. In getFunctionColumns this is the
     * java.sql.Types code of the column.
     */
    private int datatype;
    /**
     * Stays false unless setReturnTable(true) is called.
     */
    private boolean returnTable;
    private String attributename;

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColumnname() {
        return columnname;
    }

    public void setColumnname(String columnname) {
        this.columnname = columnname;
    }

    public Short getColumntype() {
        return columntype;
    }

    public void setColumntype(Short columntype) {
        this.columntype = columntype;
    }

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public boolean isReturnTable() {
        return returnTable;
    }

    public void setReturnTable(boolean returnTable) {
        this.returnTable = returnTable;
    }

    public String getAttributename() {
        return attributename;
    }

    public void setAttributename(String attributename) {
        this.attributename = attributename;
    }

}
