/*
 * Holds the naming data for one SQL column reference: its own schema, table, alias and column, an
 * optional foreign table reached through a ForeignType join, and a position index. The builder
 * methods compose dotted names from these parts and pick the short form when the schema or column
 * is empty. All strings start empty and the numbers and join start null, so callers fill in only
 * the parts they need.
 */
package com.albedor.processor.registry;

import com.albedor.anotations.ForeignType;

import java.io.Serializable;

public class SfSqlProperty implements Serializable{

	private String schema;
        private String tableName;
        private Integer tableNum;
        
        private String alias;
        private String columnName;

        /**
         * The constructor leaves join null, so getJoin returns null until setJoin is called.
         */
        private ForeignType join;
        private String foreignSchema;
        private String foreignTableName;
        private Integer foreignTableNum;
        private String foreignAlias;
        private String foreignColumnKey;
        
        private Integer index;

	/**
	 * Strings start as empty rather than null because the name builders test them with isEmpty.
	 */
	public SfSqlProperty() {
		schema = "";
                tableName = "";
                tableNum = null;
                
                alias = "";
                columnName = "";

                foreignSchema = "";
                foreignTableName = "";
                foreignTableNum = null;
                foreignAlias = "";            
                foreignColumnKey = "";
                
                index = null;                
	}

	public String fullTableName() {
	
            // Schema ventas and table cliente give ventas.cliente; an empty schema gives cliente
            // alone.
            return (schema.isEmpty() ? tableName : schema + "." + tableName);
            
        }
	public String fullColumnName() {
            
            // Alias t1 and column id give t1.id; with no column name only the alias is returned.
            return (columnName.isEmpty() ? alias :alias + "." + columnName);
        }

    	public String getSchema() {
		return schema;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}

        public String getTableName() {
            return tableName;
        }
        public void setTableName(String tableName) {
            this.tableName = tableName;
        }

        public String getAlias() {
            return alias;
    	}
        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getColumnName() {
            return columnName;
        }
        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }
        
        public String fullForeignColumnKey() {
            // Unlike the other builders this always inserts the dot; alias f1 and key id give
            // f1.id.
            return foreignAlias + "." + foreignColumnKey;
        }

    	/**
    	 * Despite the Foreing spelling, this getter and its setter read and write foreignSchema.
    	 */
    	public String getForeingSchemaName() {
            return foreignSchema;

        }
        public void setForeingSchemaName(String foreingSchemaName) {
            this.foreignSchema = foreingSchemaName;
        }

        public String getForeignTableName() {
            return foreignTableName;
        }
        public String getForeignFullTableName() {
            // Applies the same empty-schema rule as fullTableName to the foreign table.
            return (foreignSchema.isEmpty() ? foreignTableName : foreignSchema + "." + foreignTableName);
 
        }
        public void setForeignTableName(String foreignTableName) {
            this.foreignTableName = foreignTableName;
        }
        public String getForeignAlias() {
            return foreignAlias;
        }
        
    public void setForeignAlias(String foreignAlias) {
        this.foreignAlias = foreignAlias;
    }

    public String getForeignColumnKey() {
        return foreignColumnKey;
    }

    public void setForeignColumnKey(String foreignColumnKey) {
        this.foreignColumnKey = foreignColumnKey;
    }

    public Integer getTableNum() {
        return tableNum;
    }

    public void setTableNum(Integer tableNum) {
        this.tableNum = tableNum;
    }

    public Integer getForeignTableNum() {
        return foreignTableNum;
    }

    public void setForeignTableNum(Integer foreignTableNum) {
        this.foreignTableNum = foreignTableNum;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public ForeignType getJoin() {
        return join;
    }

    public void setJoin(ForeignType join) {
        this.join = join;
    }

    @Override
    public String toString() {
        // Index 2, alias t1 and column id print as [2]t1.id; an unset index prints as [null].
        return "[" + index + "]" + (columnName == null ? alias : alias + "." + columnName);
    }

 
}
