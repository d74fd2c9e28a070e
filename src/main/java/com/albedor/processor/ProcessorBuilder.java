package com.albedor.processor;

import com.albedor.anotations.Repository;
import com.albedor.data.DAOException;
import com.albedor.data.SfEntity;
import com.albedor.data.SfRepository;
import com.albedor.processor.registry.SfNode;
import com.albedor.processor.registry.SfRegistry;

/**
 * <PRE>
 * -------------------------------------------------------------------------
 *
 *                           ProcessorBuilder
 *
 * -------------------------------------------------------------------------
 *                               Descripcion
 ****
 * Clase abstracta que agrupa Builder(s) que construyen los sql para las
 * distintas operaciones CRUD del SfRepository. La clase SfRepository utiliza 
 * esta clase abstracta, para determinar el sql operacional
 *
 * </PRE>
 */

public abstract class ProcessorBuilder {

    protected final SfRepository repository;
    protected final Class< ? extends SfEntity > mainEntity;

    protected final SfNode rootNode;
    
    /**
     * Constructura que inicializa con un SfRepository
     * @param repo
     */
    @SuppressWarnings("CallToThreadDumpStack")
    public ProcessorBuilder(SfRepository repo){

        this.repository = repo;
        Repository rep = repo.getClass().getAnnotation(Repository.class);
            
        // A Repository annotation on the repository class takes precedence over repo.getEntity().
        this.mainEntity = (rep != null) ? rep.entity() : repo.getEntity();

        // The entity is registered before its root node is looked up. rootNode is captured once
        // here, so subclasses build SQL from the tree as it stood at construction.
        SfRegistry.getINSTANCE().entities().registerEntity( this.mainEntity );
        this.rootNode = SfRegistry.getINSTANCE().entities().getParent( this.mainEntity );
    }

    /**
     * Constructura que inicializa con una SfEntity
     * @param e Clase entity para registrarla y crear el árbol
     * @param interno Clase que indica no es el constructor default
     */
    public ProcessorBuilder( Class< ? extends SfEntity > e, Boolean interno){
        // This constructor works from the entity class alone, and repository stays null.
        repository = null;
        
        this.mainEntity = e;

        SfRegistry.getINSTANCE().entities().registerEntity( this.mainEntity );
        this.rootNode = SfRegistry.getINSTANCE().entities().getParent( this.mainEntity );
    }
    
    /**
     * Devuelve la sentencia Sql de la operacion
     * @return
     */
    public abstract String getSql() throws DAOException;
}
