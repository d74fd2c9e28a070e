package com.albedor.data;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Clase SfConnections que representa un conjunto de conexiones a una base de
 * datos. Se utiliza el patrón Singleton para garantizar que solo exista una
 * única instancia de la clase en una aplicación.
 *
 */
public class SfConnections {

    // Instancia única de la clase SfConnections
    private static SfConnections instance;
    // Mapa que contiene el nombre de la conexión y su información asociada
    private final Map<String, SfConnection> connections = new HashMap<>();

    // Constructor privado
    private SfConnections() {
    }

    /**
     * Método que devuelve la instancia única de la clase SfConnections
     *
     * @return La instancia única de la clase SfConnections
     */
    public static SfConnections getInstance() {
        if (instance == null) {
            instance = new SfConnections();
        }
        return instance;
    }

    /**
     * Método que devuelve el DataSource asociado a la conexión cuyo nombre se
     * pasa como parámetro
     *
     * @param dsname El nombre de la conexión
     * @return El DataSource asociado a la conexión cuyo nombre se pasa como
     * parámetro
     */
    public DataSource getDataSource(String dsname) {
        SfConnection con = connections.get(dsname);
        if (con == null) {
            SfConfig.getInstance().println(SfConfig.LOG_ALL, "No se encuentra en datasource " + dsname);
        }
        return con == null ? null : con.getDataSource();
    }

    /**
     * Método que agrega una conexión al conjunto de conexiones
     *
     * @param dsname El nombre de la conexión
     * @param ds El DataSource asociado a la conexión
     */
    public void add(String dsname, DataSource ds) {
        // Opens a connection at registration to read the product name. A repeated name replaces
        // the earlier entry.
        connections.put(dsname, new SfConnection(ds, dataBaseProductName(ds)));
    }

    /**
     * Método que obtiene una conexión a la base de datos
     *
     * @param dsname El nombre de la conexión
     * @return La conexión a la base de datos
     * @throws DAOException si ocurre una excepción al obtener la conexión
     */
    public Connection getConnection(String dsname) throws DAOException {
        try {
            SfConfig.getInstance().println(SfConfig.LOG_SQL, "CONNECTION " + dsname);
            // An unregistered name throws NullPointerException here, which is reported as a
            // DAOException below.
            return connections.get(dsname).getConnection();
        } catch (SQLException | NullPointerException e) {
            throw new DAOException("Error al obtener una conexión a " + dsname + ": " + e);
        }
    }

    /**
     * Método que cierra una conexión a la base de datos
     *
     * @param conn La conexión a cerrar
     * @param dsname El nombre de la conexión
     * @throws SQLException si ocurre una excepción al cerrar la conexión
     */
    public void closeConnection(Connection conn, String dsname) throws SQLException {
        // A null connection is ignored, so callers can close from finally blocks without checking.
        if (conn == null) {
            return;
        }
        SfConnection sfc = connections.get(dsname);
        // The connection of an active transaction stays open for commit or rollback, and
        // endTransaction closes it. A name that is not registered also leaves conn open.
        if (sfc != null && !sfc.isActiveTransaction()) {
            conn.close();
        }
    }

    /**
     * Método que obtiene el nombre del producto de base de datos asociado a un
     * DataSource
     *
     * @param ds El DataSource
     * @return El nombre del producto de base de datos
     */
    private String dataBaseProductName(DataSource ds) {
        java.sql.Connection con = null;
        String driverName;
        String driverVersion;
        int majorVersion;
        int minorVersion;
        String dbProductName;
        String dbProductVersion;
        // Any SQLException while reading metadata yields "" instead of failing registration. The
        // finally block closes the connection on both paths, including after the return.
        try {
            con = ds.getConnection();
            SfConfig.getInstance().println(SfConfig.LOG_SQL, "dataBaseProductName CONNECTION" + con);
            DatabaseMetaData metadata = con.getMetaData();
            driverName = metadata.getDriverName();
            driverVersion = metadata.getDriverVersion();
            majorVersion = metadata.getDriverMajorVersion();
            minorVersion = metadata.getDriverMinorVersion();

            dbProductName = metadata.getDatabaseProductName();
            dbProductVersion = metadata.getDatabaseProductVersion();
            SfConfig.getInstance().println(SfConfig.LOG_SQL, "database product name =" + dbProductName);
            SfConfig.getInstance().println(SfConfig.LOG_SQL, "database product version =" + dbProductVersion);
            SfConfig.getInstance().println(SfConfig.LOG_SQL, "driverName =" + driverName);
            SfConfig.getInstance().println(SfConfig.LOG_SQL, "driverVersion =" + driverVersion);
            SfConfig.getInstance().println(SfConfig.LOG_SQL, "majorVersion =" + majorVersion);
            SfConfig.getInstance().println(SfConfig.LOG_SQL, "minorVersion =" + minorVersion);
            SfConfig.getInstance().println(SfConfig.LOG_SQL, "dataBaseProductName " + dbProductName);
            return dbProductName;
        } catch (SQLException ex) {
        } finally {
            try {
                if (con != null) {
                    con.close();
                    SfConfig.getInstance().println(SfConfig.LOG_SQL, "dataBaseProductName CLOSE");
                }
            } catch (SQLException ex) {
                SfConfig.getInstance().println(SfConfig.LOG_SQL, "ERROR databaseproductname " + ex.getMessage());
            }
        }
        return "";
    }

    /**
     * Obtiene el nombre del producto de base de datos asociado a un datasource
     * dado.
     *
     * @param dsname El nombre del datasource.
     * @return El nombre del producto de base de datos.
     */
    public String getDataBaseProductName(String dsname) {
        SfConnection sfc = connections.get(dsname);
        // Unregistered names yield "" rather than null.
        return sfc == null ? "" : sfc.getDataBaseProductName();
    }

    /**
     * The entry registered under dsName; an unregistered name is a DAOException.
     */
    private SfConnection registered(String dsName) throws DAOException {
        SfConnection sfc = connections.get(dsName);
        if (sfc == null) {
            throw new DAOException("No se encuentra en datasource " + dsName);
        }
        return sfc;
    }

    /**
     * Inicia una transacción para un datasource dado.
     *
     * @param dsName El nombre del datasource.
     * @throws DAOException Si ocurre algún error al iniciar la transacción.
     */
    public void startTransaction(String dsName) throws DAOException {
        try {
            SfConnection sfc = registered(dsName);
            sfc.startTransaction();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage() + ". SQL State = " + e.getSQLState());
        }
    }

    /**
     * Confirma una transacción para un datasource dado.
     *
     * @param dsName El nombre del datasource.
     * @throws DAOException Si ocurre algún error al confirmar la transacción.
     */
    public void commit(String dsName) throws DAOException {
        SfConnection sfc = registered(dsName);
        // With no active transaction this returns without doing anything.
        if (!sfc.isActiveTransaction()) {
            return;
        }
        try {
            try {
                sfc.getConnection().commit();
            } finally {
                // endTransaction runs even when commit throws, so the connection is released and a
                // new transaction can start.
                sfc.endTransaction();
            }
        } catch (SQLException e) {
            throw new DAOException(e.getMessage() + ". SQL State = " + e.getSQLState());
        }
    }

    /**
     * Revierte una transacción para un datasource dado.
     *
     * @param dsName El nombre del datasource.
     * @throws DAOException Si ocurre algún error al revertir la transacción.
     */
    public void rollback(String dsName) throws DAOException {
        SfConnection sfc = registered(dsName);
        if (!sfc.isActiveTransaction()) {
            return;
        }
        try {
            try {
                sfc.getConnection().rollback();
            } finally {
                // endTransaction runs even when rollback throws, so the connection is always
                // released.
                sfc.endTransaction();
            }
        } catch (SQLException e) {
            throw new DAOException(e.getMessage() + ". SQL State = " + e.getSQLState());
        }
    }

    /**
     * Ejecuta una función o bloque de código dentro de una transacción para un
     * datasource dado.
     *
     * @param dsName El nombre del datasource.
     * @param funcion La función o bloque de código a ejecutar.
     * @throws DAOException Si ocurre algún error al iniciar, confirmar o
     * revertir la transacción.
     */
    public void execTransaction(String dsName, SfRunnable funcion) throws DAOException {
        SfConnection sfc = registered(dsName);
        // An existing transaction is reported as a DAOException before anything is opened, so the
        // running transaction is never touched.
        if (sfc.isActiveTransaction()) {
            throw new DAOException("Ya existe una transacción activa en el datasource " + dsName);
        }
        try {
            sfc.startTransaction();
            try {
                try {
                    funcion.run();
                } catch (DAOException e) {
                    sfc.getConnection().rollback();
                    throw e;
                }
                // Commit happens only when the block returns normally.
                sfc.getConnection().commit();
            } finally {
                sfc.endTransaction();
            }
        } catch (SQLException e) {
            // SQL errors from start, commit, rollback or close are wrapped together with their SQL
            // state.
            throw new DAOException(e.getMessage() + ". SQL State = " + e.getSQLState());
        }
    }
}
