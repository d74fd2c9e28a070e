/*
 * Keeps a repository, a list of items and one selected item, and moves the selection through the
 * list like a cursor. The constructor builds the repository from the ManagedRepository annotation
 * on the runtime subclass. first, last, next and prior then reset select from the list, with null
 * meaning no selection. Moves locate the current item with indexOf, so they work from the first
 * element equal to it.
 */
package com.albedor.manager;

import com.albedor.anotations.ManagedRepository;
import com.albedor.data.SfRepository;

import java.io.Serializable;
import java.util.List;

public class SfManager<T extends SfRepository, V> implements Serializable {
    protected T repository;
    protected List<V> lista;
    protected V select;

    /**
     * Crea el repositorio indicado en la anotacion ManagedRepository, si existe
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public SfManager() {
        // getClass() returns the runtime subclass, so the annotation is read from the class that
        // extends this one; without it repository stays null.
        ManagedRepository mr = getClass().getAnnotation(ManagedRepository.class);
        if ( mr != null ){
            try {
                Class repo = Class.forName(mr.repository().getCanonicalName());
                // Instantiates through the class's no-argument constructor; any of the failures
                // caught below leaves repository null instead of failing construction.
                this.repository = (T)repo.newInstance();
            }
            catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
                this.repository = null;
            }
        }
    }
    
    public List<V> getLista() {
        return lista;
    }

    public void setLista(List<V> lista) {
        this.lista = lista;
    }
    
    public V selected(){
        return select;
    }
    
    public boolean next(){
        if ( lista == null ) return false;
        // With no selection in the list indexOf gives -1, so on [a, b] with select null next picks
        // a; from b it clears select and returns false, and an empty list also clears it.
        int pos = lista.indexOf(select);
        if ( pos == lista.size() -1 ){
            select = null;
            return false;
        }
        select = lista.get(pos+1);
        return true;
    }

    @Deprecated    
    public boolean before(){
        if ( lista == null ) return false;
        int pos = lista.indexOf(select);
        // Unlike prior, being at the start or having no selection keeps select as it was.
        V u = (pos > 0) ? lista.get(pos - 1) : null;
        if ( u != null ){
            select = u;
            return true;
        }
        return false;
    }
    
    /**
     * From the first element, or with no selection in the list, select is cleared and false is
     * returned.
     */
    public boolean prior(){
        if ( lista == null ) return false;
        int pos = lista.indexOf(select);
        if ( pos <= 0 ){
            select = null;
            return false;
        }
        select = lista.get(pos-1);
        return true;
    }
    
    public void first(){
        if ( lista != null ){
            if ( lista.isEmpty() ){
                select = null;
            }
            else {
                select = lista.get(0);
            }
        }
        else {
            select = null;
        }
    }
    
    public void last(){
        if ( lista != null && !lista.isEmpty() ){
            select = lista.get(lista.size()-1);
        }
        else {
            select = null;
        }
    }
}
