package com.albedor.data;

import java.io.Serializable;
import java.util.List;

/**
 * Objeto que es devuelto cuando utilizamos de SfRepository la búsqueda con 
 * paginación
 */
public class Pagination implements Serializable {

    private final PaginationCommand command;
    
    /**
     * The command must not be null. The limit and offset given here replace the ones it held, and
     * a negative offset is stored as 0.
     */
    public Pagination(int limit, int offset, PaginationCommand command) {
        
        this.command = command;
        this.command.setLimit(limit);
        this.command.setOffset(offset);

    }
    
    /**
     * Inicialización de Pagination
     * @param limit número de elementos
     * @param offset a partir del segundo parámetro (incluido el partir de 0)
     */
    public void init(int limit, int offset) {

        command.setLimit(limit);
        command.setOffset(offset);

    }
    
    /**
     * Devuelve el nº de registros que se cargarán por página
     * @return 
     */
    public int getLimit() {
        
        return command.getLimit();
        
    }

    /**
     * Establece el número de registros que se muestra por páginas
     * @param limit 
     */
    public void setLimit(int limit) {
        
        this.command.setLimit(limit);
        
    }
    
    /**
     * Recupera la posición del primer registro devuelto
     * @return 
     */
    public int getOffset() {

        return command.getOffset();
        
    }

    /**
     * Establece el nº de registros que se omitirá en la paginación
     * @param offset 
     */
    public void setOffset(int offset) {
        
        command.setOffset(offset);
        
    }

    /**
     * Devuelve el número de registros recuperados en la búsqueda.
     * @return 
     */
    public int getRecordCount() {
        
        // Throws NullPointerException until the command's record count has been set.
        return command.getRecordCount();
        
    }   

    /**
     * Ejecuta la consulta en base a los filtros y el nº del registro de la 
     * búsqueda por paginación
     * @return
     * @throws DAOException 
     */
    public List load() throws DAOException{
        
        return command.load();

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

        return command.next();

    }
    
    /**
     * Steps back one page. The offset never goes below 0, so on the first page this reloads the
     * first page.
     */
    public List before() throws DAOException{
        
        return command.before();
        
    }
    
    /**
     * Devuelve el comando de paginación
     * @return 
     */
    public PaginationCommand getCommand() {
        
        return command;
        
    }
    
    /**
     * Empty when the limit is 0; otherwise a LIMIT clause, with OFFSET added only when the offset
     * is not 0.
     */
    public String getSql() {
        
        return command.getSql();
        
    }

}
