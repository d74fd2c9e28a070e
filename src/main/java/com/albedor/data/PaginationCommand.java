package com.albedor.data;

import com.albedor.filter.SfFilter;
import com.albedor.order.OrderBy;
import com.albedor.processor.ProcessorSelectBuilder;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * La paginación se desgloza en un <code>Pagination</code> que contiene al
 * <code>Repository</code>. De esta forma, se puede sustituir fácilmente el
 * contenedor.
 */
public class PaginationCommand implements Serializable{

    // Nº de registros que se cargarán por página
    private int limit = 0;
    
    // Número de registros que se omitirá (se mueve el offset)
    private int offset = 0;

    // Nº de registros que verifican los criterios de búsqueda
    private Integer recordCount = null;

    private final SfRepository repository;
    
    private final SfFilter filter;
    
    private final OrderBy orderby;
    
    private final Map<Object, Object> objects;

    /**
     * The same repository, filter, order and objects are used by every load, next and before call.
     */
    public PaginationCommand(SfRepository repo, SfFilter f, OrderBy order, Map<Object, Object> ob) {
        
        repository = repo;
        filter = f;
        orderby = order;
        objects = ob;

    }

    public int getLimit() {

        return limit;

    }

    public void setLimit(int limit) {

        this.limit = limit;

    }

    public int getOffset() {

        return offset;

    }

    /**
     * Negative offsets are stored as 0; for example, going back 10 from offset 5 gives 0.
     */
    public void setOffset(int offset) {

        if (offset <= 0) {
            offset = 0;
        }

        this.offset = offset;

    }
 
    public List load() throws DAOException{
        
        return repository.pagination(filter, orderby, this, objects);

    }
    
    /**
     * La singularidad de este método es que hace una analítica para definir
     * si verdaderamente se modifica el offset, lo que indicaría que son 
     * registros correctos.
     * El mecanismo se basa en no devolver registros cuando el offset supera
     * el número de registros.
     * @return
     * @throws DAOException 
     */
    public List next() throws DAOException {

        // Example: with limit 10 and offset 20, this queries offset 30. If that page is empty the
        // offset returns to 20, but the empty list is still returned so the caller can tell the
        // end was reached.
        int bakoffset = offset;
        setOffset(limit + offset);
        List lista = repository.pagination(filter, orderby, this, objects);

        if (lista.isEmpty()) {
            setOffset(bakoffset);
        }

        return lista;

    }
    
    public List before() throws DAOException{
        
        // Nothing checks for an empty page here; from offset 0 the request stays at 0 and reloads
        // the first page.
        setOffset(offset - limit);
        return repository.pagination(filter, orderby, this, objects);
        
    }
    
    public int getRecordCount() {

        // recordCount starts as null, so this unboxing throws until setRecordCount has been
        // called.
        return recordCount;

    }
    
    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }
    
    @Deprecated
    private void calculateRecordCount() throws DAOException {
        
        ProcessorSelectBuilder sfProcessor = new ProcessorSelectBuilder(repository, filter, null, null);
        
        StringBuilder selectSql = new StringBuilder();
        selectSql.append("SELECT COUNT(*) ");
        selectSql.append(sfProcessor.getSqlFrom());
        selectSql.append(" ");
        selectSql.append(sfProcessor.getSqlWhere());
        
        try {
            
            ResultSet rs = repository.selectSql(selectSql.toString());

            while (rs.next()) {

                recordCount = rs.getInt(1);

            }

            rs.close();
            
        } catch (DAOException | SQLException ex) {
            Logger.getLogger(PaginationCommand.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
    
    public String getSql() {
        
        // A limit of 0 adds no clause, so the query returns every row.
        if (limit == 0) {
            return "";
        }
        
        StringBuilder sql_limit = new StringBuilder();
        sql_limit.append("LIMIT ");
        sql_limit.append(limit);
        
        // Example: limit 10 with offset 30 gives "LIMIT 10 OFFSET 30"; offset 0 gives "LIMIT 10".
        if (offset != 0) {

            sql_limit.append(" OFFSET ");
            sql_limit.append(offset);

        }
        
        return sql_limit.toString();
        
    }
    
}
