/*
 * Builds a parameterised INSERT for the repository's root entity from the root node's child column
 * nodes, writing one placeholder per included column.
 */
package com.albedor.processor;

import com.albedor.data.SfRepository;
import com.albedor.processor.registry.SfNode;

import java.util.Map;

public class ProcessorInsertBuilder extends ProcessorBuilder{

    /**
     * Constructor por default, que inicializa la entity asociada
     * @param repo
     */
    public ProcessorInsertBuilder(SfRepository repo){
        super(repo);
    }

    /**
     * Devuelve la sentencia Sql de INSERT
     * 
     * @return 
     */
    @Override
    public String getSql(){
        StringBuilder insertinto;
        StringBuilder colnames;
        StringBuilder values;
        int colnum;
        
        insertinto = new StringBuilder();
        insertinto.append("INSERT INTO ");
        insertinto.append(rootNode.getSql().fullTableName());
        
        colnames = new StringBuilder();
        colnames.append("(");

        values = new StringBuilder();
        values.append("VALUES (");
        
        colnum = 0;
        
        // Placeholders follow the iteration order of getChilds, so values must be bound in that
        // same order.
        for(Map.Entry<String, SfNode> entry : rootNode.getChilds().entrySet())
        {
            SfNode child = entry.getValue();
            
            // A column is dropped only when it is both primary key and autoincremental, leaving
            // the value to the database; a non-autoincremental primary key is inserted.
            boolean incluir_columna = !child.getProperties().isPrimaryKey()
                    || !child.getProperties().isAutoincremental();
            
            // One-to-one children are skipped too; children id (primary, autoincremental), name
            // and age give INSERT INTO <table> (name, age) VALUES (?, ?);
            if ( incluir_columna && !child.getProperties().isOneToOne() ){
                String cn = colnum >= 1 ? ", " + child.getSql().getColumnName() : child.getSql().getColumnName();
                String cv = colnum >= 1 ? ", " + "?" : "?";
                colnames.append(cn);
                values.append(cv);
                colnum += 1;
            }
        }
        
        colnames.append(")");
        values.append(");");
        
        return  insertinto + " " + colnames + " " + values;
    }

}
