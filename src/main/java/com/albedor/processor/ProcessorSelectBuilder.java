/*
 * Builds a SELECT for a repository's root entity that joins every table reachable through
 * foreign-key nodes, then adds the filter's WHERE, the ORDER BY and the pagination clause.
 * generateSql fills five string parts together. Each part getter regenerates all of them when its
 * own part is still empty, and getSql regenerates before joining them. findTablas walks the node
 * tree recursively, appending columns to the SELECT part and joins to the FROM part.
 */
package com.albedor.processor;

import com.albedor.data.DAOException;
import com.albedor.data.PaginationCommand;
import com.albedor.data.SfRepository;
import com.albedor.filter.ParseExpresionException;
import com.albedor.filter.SfFilter;
import com.albedor.order.OrderBy;
import com.albedor.processor.registry.SfNode;
import com.albedor.processor.registry.SfRegistry;

import java.util.Map;

public class ProcessorSelectBuilder extends ProcessorBuilder{

    /**
     * Parts start empty and an empty part makes its getter call generateSql, so a part that stays
     * empty, such as WHERE with no filter, is rebuilt on every call.
     */
    private String sqlSelect;
    private String sqlFrom;
    private String sqlWhere;
    private String sqlOrderBy;
    private String sqlLimit;

    private final SfFilter filter;
    private final OrderBy orderby;
    private final PaginationCommand pagination;
    
    /**
     * Constructor por default, que inicializa la entity asociada
     * @param repo
     * @param filter
     * @param orderby
     * @param pagination
     */
    public ProcessorSelectBuilder(SfRepository repo
            , SfFilter filter, OrderBy orderby, PaginationCommand pagination){
        
        super(repo);
        
        this.sqlSelect = "";
        this.sqlFrom = "";
        this.sqlWhere = "";
        this.sqlOrderBy = "";
        this.sqlLimit = "";

        this.filter = filter;
        this.orderby = orderby;
        this.pagination = pagination;
    }

    /**
     * Regenerates every part at once. A filter that throws ParseExpresionException is reported as
     * a DAOException, so no query runs without its condition.
     */
    public void generateSql() throws DAOException {
        StringBuilder select = new StringBuilder();
        StringBuilder from = new StringBuilder();
        
        // The root node is looked up again in the registry for the main entity instead of reusing
        // rootNode.
        SfNode parent = SfRegistry.getINSTANCE().entities().getParent( this.mainEntity );
        
        // buscar tablas y construir sintaxis: FROM table1 JOIN table2..
        findTablas(parent, select, from);

        StringBuilder where = new StringBuilder();
        
        if ( filter != null ){
            try {
                // The filter needs the repository's data source name before it can render its
                // condition.
                filter.setDsName(repository.getDsName());
                String w = filter.getSql();
                // An empty condition adds no WHERE keyword; the appended text comes from a second
                // call to filter.getSql.
                if (  !w.isEmpty() ){
                    where.append("WHERE ");
                    where.append(filter.getSql());
                }
            }
            catch (ParseExpresionException ex) {
                throw new DAOException(ex.getMessage());
            }
        }

        StringBuilder order = new StringBuilder();
        
        if ( orderby != null ){
            order.append(orderby.getSql());
        }
        
        // Fields are assigned only after every clause is built, so an exception above leaves the
        // earlier parts untouched.
        this.sqlSelect = select.toString();
        this.sqlFrom = from.toString();
        this.sqlWhere = where.toString();
        this.sqlOrderBy = order.toString();
        this.sqlLimit = pagination == null ? "" : pagination.getSql();
        
    }

    public String getSqlSelect() throws DAOException {
        if ( sqlSelect.isEmpty() ){
            this.generateSql();
        }
        return sqlSelect;
    }

    public String getSqlFrom() throws DAOException {
        if ( sqlFrom.isEmpty() ){
            this.generateSql();
        }
        return sqlFrom;
    }

    public String getSqlWhere() throws DAOException {
        if ( sqlWhere.isEmpty() ){
            this.generateSql();
        }
        return sqlWhere;
    }

    public String getSqlOrderBy() throws DAOException {
        if ( sqlOrderBy.isEmpty() ){
            this.generateSql();
        }
        return sqlOrderBy;
    }

    public String getSqlLimit() throws DAOException {
        if ( sqlLimit.isEmpty() ){
            this.generateSql();
        }
        return sqlLimit;
    }
    
    /**
     * Devuelve la sentencia Sql completa de SELECT
     * 
     * @return 
     */
    @Override
    public String getSql() throws DAOException {
        
        this.generateSql();
        
        // Parts are joined by single spaces and trimmed, so empty parts at either end leave no
        // outer blanks.
        return  (this.sqlSelect + " "
              + this.sqlFrom + " "
              + this.sqlWhere + " "
              + this.sqlOrderBy + " "
              + this.sqlLimit).trim();
    }

    /**
     * Recorre el nodo padre en cada rama, y encadena las tablas mediante
     * los JOIN necesarios. Además, forma las columnas del SELECT.
     * @param parent
     * @param select
     * @param from 
     */
    private void findTablas(SfNode parent, StringBuilder select, StringBuilder from){
        
        // Only the root emits SELECT <alias>.* and FROM <full table> as <alias>; recursive calls
        // on child nodes add joins only.
        if ( parent.isRoot() ) {
            select.append("SELECT ");
            String alias = parent.getSql().getAlias() + ".*";
            select.append(alias);
            
            from.append("FROM ");
            String tb = parent.getSql().fullTableName() + " as "
                    + parent.getSql().getAlias();
            from.append(tb);
        }
        
        for(Map.Entry<String, SfNode> entry : parent.getChilds().entrySet())
        {
            SfNode child = entry.getValue();
            
            // Only foreign-key children bring in another table; other children are plain columns
            // already covered by <alias>.*.
            if (child.getProperties().isForeingKey()){
                
                // Any column group after an existing one gets a leading comma.
                String prefix = select.length() >= 2 ? ", " : "";
                String alias = prefix + child.getSql().getForeignAlias() + ".*";
                select.append(alias);

                StringBuilder join = new StringBuilder();
                
                join.append(" ");
                join.append(child.getSql().getJoin().getSql());
                join.append(" ");
                
                join.append(child.getSql().getForeignFullTableName());
                join.append(" as ");
                join.append(child.getSql().getForeignAlias());
                join.append(" ON ");
                // A one-to-one child joins on the parent's primary-key column rather than its own,
                // giving <join> <foreign table> as <fa> ON <parent pk column>=<foreign key
                // column>.
                if ( child.getProperties().isOneToOne() ){
                    SfNode nodePK = child.getParent().getChildPrimaryKey();
                    join.append(nodePK.getSql().fullColumnName());
                }
                else {
                    join.append(child.getSql().fullColumnName());
                }
                join.append("=");
                join.append(child.getSql().fullForeignColumnKey());
            
                from.append(join);
                
                // Recursing into the child appends the tables that the referenced entity itself
                // points to, so joins chain depth first.
                findTablas( child, select, from);
            }
        }
    }
}
