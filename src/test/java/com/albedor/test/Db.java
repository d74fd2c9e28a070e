package com.albedor.test;

import com.albedor.data.SfConnections;
import com.mysql.cj.jdbc.MysqlDataSource;
import org.postgresql.ds.PGSimpleDataSource;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import javax.sql.DataSource;

/**
 * The test databases. Settings come from system properties or the environment (pg.url or PG_URL,
 * and so on) with the local defaults.
 */
public final class Db {

    /** The name the test repositories use; each test points it at the database under test. */
    public static final String NAME = "db";
    public static final String PG = "pg";
    public static final String MARIA = "maria";

    private Db() {
    }

    /** The two products that select the dialects, for parameterized tests. */
    public static Collection<Object[]> products() {
        return Arrays.asList(new Object[][]{{"PostgreSQL"}, {"MySQL"}});
    }

    static String setting(String key, String byDefault) {
        String value = System.getProperty(key, System.getenv(key.toUpperCase().replace('.', '_')));
        return value == null ? byDefault : value;
    }

    private static DataSource postgres() {
        PGSimpleDataSource ds = new PGSimpleDataSource();
        ds.setURL(setting("pg.url", "jdbc:postgresql://localhost:5432/test"));
        ds.setUser(setting("pg.user", "postgres"));
        ds.setPassword(setting("pg.password", ""));
        return ds;
    }

    private static DataSource mariadb() {
        MysqlDataSource ds = new MysqlDataSource();
        ds.setURL(setting("mysql.url", "jdbc:mysql://localhost:3306/test"));
        ds.setUser(setting("mysql.user", "root"));
        ds.setPassword(setting("mysql.password", ""));
        return ds;
    }

    /**
     * Registers both databases, lays the schema anew on the one of the given product and points
     * NAME at it.
     */
    public static void use(String product) throws Exception {
        DataSource pg = postgres();
        DataSource maria = mariadb();
        SfConnections.getInstance().add(PG, pg);
        SfConnections.getInstance().add(MARIA, maria);
        DataSource ds = product.equals("PostgreSQL") ? pg : maria;
        run(ds, product.equals("PostgreSQL") ? "/postgres.sql" : "/mariadb.sql");
        SfConnections.getInstance().add(NAME, ds);
    }

    /** Registers name anew over its data source; the list gathers each connection taken from it. */
    public static List<Connection> track(String name) {
        DataSource ds = SfConnections.getInstance().getDataSource(name);
        List<Connection> taken = new ArrayList<>();
        SfConnections.getInstance().add(name, (DataSource) Proxy.newProxyInstance(Db.class.getClassLoader(),
                new Class<?>[]{DataSource.class}, (proxy, method, args) -> {
                    Object result = method.invoke(ds, args);
                    if (result instanceof Connection) {
                        taken.add((Connection) result);
                    }
                    return result;
                }));
        return taken;
    }

    public static boolean allClosed(List<Connection> connections) throws SQLException {
        for (Connection con : connections) {
            if (!con.isClosed()) {
                return false;
            }
        }
        return true;
    }

    /** Runs a script whose statements are separated by blank lines. */
    private static void run(DataSource ds, String resource) throws Exception {
        String script;
        try (InputStream in = Db.class.getResourceAsStream(resource)) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Connection con = ds.getConnection(); Statement st = con.createStatement()) {
            for (String sql : script.split("\n\\s*\n")) {
                if (!sql.isBlank()) {
                    st.execute(sql);
                }
            }
        }
    }
}
