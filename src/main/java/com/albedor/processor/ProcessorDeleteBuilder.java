/*
 * Builds the DELETE statement for a repository's root entity. With no filter it deletes one row by
 * primary key. With a filter it hands the work to the database-specific MotorDB chosen by the
 * repository's data source name.
 */
package com.albedor.processor;

import com.albedor.data.DAOException;
import com.albedor.data.SfRepository;
import com.albedor.filter.SfFilter;
import com.albedor.filter.languages.MotorDB;
import com.albedor.processor.registry.SfNode;

public class ProcessorDeleteBuilder extends ProcessorBuilder{
    private final SfFilter filter;

    public ProcessorDeleteBuilder(SfRepository repo, SfFilter filter){
        
        super(repo);
        this.filter = filter;
    }

    /**
     * Devuelve la sentencia Sql de Delete
     */
    @Override
    public String getSql() throws DAOException {
        // A null filter selects the primary-key form, which leaves one placeholder for the caller
        // to bind with the key value.
        if ( filter == null ){
            return sqlByPrimaryKey();
        }
        else {
            return sqlByFilter();
        }
    }
    
    /**
     * Generar el Sql utilizando la llave primaria
     * @return 
     */
    private String sqlByPrimaryKey(){
        StringBuilder delete;
        StringBuilder where;
        
        delete = new StringBuilder();
        delete.append("DELETE FROM ");
        where = new StringBuilder("WHERE ");
        
        delete.append(rootNode.getSql().fullTableName());
        
        SfNode nodePrimaryKey = rootNode.getChildPrimaryKey();
        // The key column is qualified by its table name rather than an alias, giving DELETE FROM
        // <full table> WHERE <table>.<column>=?.
        String w = nodePrimaryKey.getSql().getTableName() + "." + 
                nodePrimaryKey.getSql().getColumnName() + "=?";

        where.append(w);
        
        return delete + " " + where;
        
    }
    
    /**
     * Generar el Sql utilizando un filtro
     * @return 
     */
    private String sqlByFilter() throws DAOException {
        // The filter receives the repository's data source name before any SQL is produced from
        // it.
        filter.setDsName(repository.getDsName());
        return MotorDB.buildMotorDB(repository.getDsName()).deleteByFilter(filter, rootNode);
    }
    
}
