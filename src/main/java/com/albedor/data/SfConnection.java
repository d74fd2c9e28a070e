/*
 * Pairs a DataSource with its database product name and holds at most one open transaction
 * connection. startTransaction opens a connection with auto-commit off and keeps it; while it is
 * held, getConnection hands out that same connection, otherwise a new one each call.
 * endTransaction only releases and closes it, so commit or rollback must happen first.
 */
package com.albedor.data;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class SfConnection {

    private final DataSource dataSource;
    private final String dataBaseProductName;
    /**
     * Null means no transaction is active.
     */
    private java.sql.Connection activeConnection = null;

    protected SfConnection(DataSource dataSource, String dataBaseProductName) {
        super();
        this.dataSource = dataSource;
        this.dataBaseProductName = dataBaseProductName;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public String getDataBaseProductName() {
        return dataBaseProductName;
    }

    public void startTransaction() throws SQLException {
        if (activeConnection != null) {
            throw new SQLException("No se puede iniciar una transacción pues existe otra activa");
        }
        Connection conn = dataSource.getConnection();
        conn.setAutoCommit(false);
        activeConnection = conn;
    }

    public void endTransaction() throws SQLException {
        if (activeConnection == null) {
            throw new SQLException("No hay una transacción activa que se pueda finalizar");
        }
        Connection conn = this.activeConnection;
        // Cleared before closing, so a failing close still leaves no active transaction.
        activeConnection = null;
        conn.close();
    }

    public boolean isActiveTransaction() {
        return activeConnection != null;
    }

    public Connection getConnection() throws SQLException {
        // Callers close fresh connections, but closeConnection skips closing while a transaction
        // is active.
        return activeConnection == null ? dataSource.getConnection() : activeConnection;
    }
}
