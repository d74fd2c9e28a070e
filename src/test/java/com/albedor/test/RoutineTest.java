/*
 * Tests classes that call database routines on two datasources. Subclasses of SfProcedure and
 * SfFunction name their routine through a Procedure or Function annotation and map their
 * parameters through annotated fields. Each test fills inputs with setters, calls execute or
 * select, and then checks either the results or a DAOException. Procedures read outputs back into
 * fields, scalar functions return a value from execute, and table functions return a list of their
 * own class from select, with an optional Filter and OrderBy. The setUp hook runs once before
 * every test, so each test depends on both use calls having run.
 */
package com.albedor.test;

import com.albedor.anotations.Column;
import com.albedor.anotations.Function;
import com.albedor.anotations.InputParam;
import com.albedor.anotations.OutputParam;
import com.albedor.anotations.Procedure;
import com.albedor.data.DAOException;
import com.albedor.data.SfFunction;
import com.albedor.data.SfProcedure;
import com.albedor.filter.Filter;
import com.albedor.filter.Operator;
import com.albedor.filter.OperatorNOT;
import com.albedor.order.OrderBy;
import com.albedor.order.OrderType;

import java.sql.Connection;
import java.sql.Types;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Stored procedures on MariaDB, database functions on PostgreSQL. */
public class RoutineTest {

    /**
     * Runs once for the whole class, before any test method, so both datasources are named before
     * any routine is executed.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        Db.use("MySQL");
        Db.use("PostgreSQL");
    }

    @Procedure(schema = "test", name = "twice", datasource = Db.MARIA)
    public static class Twice extends SfProcedure {
        /**
         * The explicit name p_in ties this field to the routine parameter, whatever the field is
         * called.
         */
        @InputParam(name = "p_in")
        private Long in;
        /**
         * The SQL type is given explicitly for the output; the test passes 21 in and expects 42
         * back as a Long.
         */
        @OutputParam(name = "p_out", type = Types.BIGINT)
        private Long out;

        public Long getIn() { return in; }
        public void setIn(Long in) { this.in = in; }
        public Long getOut() { return out; }
        public void setOut(Long out) { this.out = out; }
    }

    @Procedure(schema = "test", name = "nothing", datasource = Db.MARIA)
    public static class Nothing extends SfProcedure {
    }

    /**
     * Same routine as Nothing, differing only in the catalog, so any failure here comes from
     * writing the catalog.
     */
    @Procedure(catalog = "nosuch", schema = "test", name = "nothing", datasource = Db.MARIA)
    public static class NothingInCatalog extends SfProcedure {
    }

    /**
     * Has no annotation at all, and execute is expected to throw.
     */
    public static class NotAProcedure extends SfProcedure {
    }

    /**
     * Has a datasource but no routine name.
     */
    @Procedure(datasource = Db.MARIA)
    public static class Unnamed extends SfProcedure {
    }

    /**
     * Names a routine but gives no datasource.
     */
    @Procedure(name = "twice")
    public static class Nowhere extends SfProcedure {
    }

    @Function(catalog = "test", schema = "public", name = "add_numbers", datasource = Db.PG)
    public static class AddNumbers extends SfFunction {
        /**
         * Unlike p_in above, a and b carry no explicit names; with a as 2 and b as 3 the test
         * expects 5.
         */
        @InputParam
        private Integer a;
        @InputParam
        private Integer b;

        public Integer getA() { return a; }
        public void setA(Integer a) { this.a = a; }
        public Integer getB() { return b; }
        public void setB(Integer b) { this.b = b; }
    }

    /**
     * The datasource string is expected to appear in the thrown message.
     */
    @Function(catalog = "test", schema = "public", name = "add_numbers", datasource = "unregistered")
    public static class Unregistered extends SfFunction {
    }

    @Function(catalog = "test", schema = "public", name = "items_above", datasource = Db.PG)
    public static class ItemsAbove extends SfFunction {
        @InputParam(name = "min_price")
        private Integer minPrice;
        /**
         * Column fields receive the values of each row the function returns, while minPrice only
         * feeds the call.
         */
        @Column
        private String code;
        @Column
        private Integer price;

        public Integer getMinPrice() { return minPrice; }
        public void setMinPrice(Integer minPrice) { this.minPrice = minPrice; }
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public Integer getPrice() { return price; }
        public void setPrice(Integer price) { this.price = price; }
    }

    /** Has no no-argument constructor, so no row can be built into it. */
    @Function(catalog = "test", schema = "public", name = "items_above", datasource = Db.PG)
    public static class ItemsFrom extends SfFunction {
        @InputParam(name = "min_price")
        private final Integer minPrice;

        public ItemsFrom(Integer minPrice) { this.minPrice = minPrice; }
        public Integer getMinPrice() { return minPrice; }
    }

    @Test
    public void procedureBindsInputsByNameAndReadsOutputsBack() throws Exception {
        Twice twice = new Twice();
        twice.setIn(21L);
        twice.execute();
        assertEquals(Long.valueOf(42), twice.getOut());
        // Each of these three classes lacks one piece of the declaration: the annotation, the
        // name, or the datasource.
        assertThrows(DAOException.class, () -> new NotAProcedure().execute());
        assertThrows(DAOException.class, () -> new Unnamed().execute());
        assertThrows(DAOException.class, () -> new Nowhere().execute());
    }

    @Test
    public void procedureCatalogPrefixesTheCall() throws Exception {
        new Nothing().execute();
        List<Connection> taken = Db.track(Db.MARIA);
        // MariaDB has no three-part names, so the call fails only when the catalog is written.
        assertThrows(DAOException.class, () -> new NothingInCatalog().execute());
        assertTrue(Db.allClosed(taken));
    }

    @Test
    public void scalarFunctionReturnsItsValue() throws Exception {
        List<Connection> taken = Db.track(Db.PG);
        AddNumbers add = new AddNumbers();
        add.setA(2);
        add.setB(3);
        Integer sum = add.execute();
        assertEquals(Integer.valueOf(5), sum);
        assertTrue(Db.allClosed(taken));
        // A scalar function rejects select even when the filter and order are both null.
        assertThrows(DAOException.class, () -> add.select(null, null));
        DAOException e = assertThrows(DAOException.class, () -> new Unregistered().execute());
        assertTrue(e.getMessage().contains("unregistered"));
    }

    @Test
    public void tableFunctionSelectsRowsWithFilterAndOrder() throws Exception {
        ItemsAbove items = new ItemsAbove();
        items.setMinPrice(4);
        // The accent matches only through the PostgreSQL dialect's unaccent.
        List<ItemsAbove> rows = items.select(new Filter("code", Operator.START_WITH, "Á"),
                new OrderBy("price", OrderType.DESC));
        // With 4 as the minimum price and the accented prefix, two rows come back, and sorting by
        // price in descending order puts apricot at 9 before avocado.
        assertEquals(2, rows.size());
        assertEquals("apricot", rows.get(0).getCode());
        assertEquals(Integer.valueOf(9), rows.get(0).getPrice());
        assertEquals("avocado", rows.get(1).getCode());
        // A table function rejects execute, just as a scalar function rejects select.
        assertThrows(DAOException.class, items::execute);
        // A NOT wrapped around a null filter is rejected.
        assertThrows(DAOException.class, () -> items.select(new OperatorNOT(null), null));
        // Calls the same routine as ItemsAbove, so the failure comes from the class shape, not
        // from the database.
        assertThrows(DAOException.class, () -> new ItemsFrom(4).select(null, null));
    }
}
