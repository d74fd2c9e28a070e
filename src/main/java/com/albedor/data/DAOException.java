package com.albedor.data;

import java.io.Serializable;

/**
 * Devuelve la excepción que se produce en el proceso de datos.
 */
public class DAOException extends Exception implements Serializable{

    /**
     * A fixed serial version keeps serialized instances readable as long as the class shape stays
     * compatible.
     */
    private static final long serialVersionUID = 5605212689849244196L;

    /**
     * Devuelve una excepción con el mensaje sobre el error
     * 
     * @param mensaje 
     */    
    public DAOException(String mensaje) {

        super(mensaje);

    }

}
