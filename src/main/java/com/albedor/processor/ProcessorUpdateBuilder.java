/*
 * Builds a parameterised UPDATE by primary key for the root entity, setting each root child column
 * that is neither the primary key nor one-to-one.
 */
package com.albedor.processor;

import com.albedor.data.SfEntity;
import com.albedor.data.SfRepository;
import com.albedor.processor.registry.SfNode;

import java.util.Map;

public class ProcessorUpdateBuilder extends ProcessorBuilder{

    /**
     * Constructor por default, que inicializa la entity asociada
     * @param repo
     */
    public ProcessorUpdateBuilder(SfRepository repo){
        
        super(repo);
    }

    /**
     * The interno argument is ignored; true is passed on to pick the entity-based parent
     * constructor, which leaves repository null.
     */
    public ProcessorUpdateBuilder(Class< ? extends SfEntity > e, Boolean interno){
        super(e, true);
    }
    
    /**
     * Devuelve la sentencia Sql de UPDATE por llave primaria
     * @return 
     */
    @Override
    public String getSql(){
        StringBuilder update;
        StringBuilder colnames;
        int colnum;
        
        update = new StringBuilder();
        update.append("UPDATE ");
        update.append(rootNode.getSql().fullTableName());
        
        colnames = new StringBuilder();
        colnames.append("SET ");
        colnum = 0;
        
        for(Map.Entry<String, SfNode> entry : rootNode.getChilds().entrySet())
        {
            SfNode child = entry.getValue();
            boolean pk = child.getProperties().isPrimaryKey();
            
            // Children id (primary), name and age give UPDATE <table> SET name=?, age=? WHERE
            // id=?, so the key value is bound after all SET values.
            if ( !pk && !child.getProperties().isOneToOne()){
                String colval = child.getSql().getColumnName() + "=?";
                String cv = colnum >= 1 ? ", " + colval : colval;
                colnames.append(cv);
                colnum += 1;
            }
        }
        
        StringBuilder where = new StringBuilder("WHERE ");
        SfNode childPrimaryKey = rootNode.getChildPrimaryKey();
        // The key column is used without a table prefix here, unlike in the delete statement.
        String w = childPrimaryKey.getSql().getColumnName() + "=?";
        where.append(w);
        
        return  update + " " + colnames + " " + where;
        
    }
}
