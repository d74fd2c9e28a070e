package com.albedor.data;

@FunctionalInterface
public interface SfRunnable {

	/**
	 * Ejecuta la tarea.
	 * 
	 * @throws DAOException en caso de error
	 */
	void run() throws DAOException;

}
