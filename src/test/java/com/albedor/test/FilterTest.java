/*
 * Checks how SfFilter trees render to SQL per dialect, to JSON and back, and how OrderBy renders.
 * setUp registers the databases through Db.use and registers Customer, so column texts such as
 * customer.name resolve to the alias customer0.name. The sql helper sets the data source name
 * before getSql, because the dialect follows the product behind that name. Expected strings are
 * compared exactly, so spaces and parentheses matter.
 */
package com.albedor.test;

import com.albedor.data.DAOException;
import com.albedor.data.SfConnections;
import com.albedor.filter.Filter;
import com.albedor.filter.FilterANY;
import com.albedor.filter.FilterBetween;
import com.albedor.filter.FilterConverter;
import com.albedor.filter.FilterIN;
import com.albedor.filter.FilterIsNotNull;
import com.albedor.filter.FilterIsNull;
import com.albedor.filter.FilterList;
import com.albedor.filter.FilterStringMode;
import com.albedor.filter.OperadorOR;
import com.albedor.filter.Operator;
import com.albedor.filter.OperatorAND;
import com.albedor.filter.OperatorLogical;
import com.albedor.filter.OperatorNOT;
import com.albedor.filter.OperatorOR;
import com.albedor.filter.ParseExpresionException;
import com.albedor.filter.SfFilter;
import com.albedor.filter.languages.MotorDB;
import com.albedor.filter.languages.MySqlDB;
import com.albedor.filter.languages.PostgreDB;
import com.albedor.filter.languages.StandardDB;
import com.albedor.json.JsonUtils;
import com.albedor.order.OrderBy;
import com.albedor.order.OrderType;
import com.albedor.processor.registry.SfRegistry;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Data sources and their dialects, filters rendered to SQL and to JSON, and ORDER BY. */
public class FilterTest {

    /**
     * No data source has this name. buildMotorDB gives StandardDB for it, and getConnection fails.
     */
    private static final String STANDARD = "unregistered";

    @BeforeClass
    public static void setUp() throws Exception {
        // Also registers pg and maria, which productNamePicksTheDialect reads, and points Db.NAME
        // at PostgreSQL.
        Db.use("PostgreSQL");
        // Without this registration, filters could not turn customer.* into the customer0 alias.
        SfRegistry.getINSTANCE().entities().registerEntity(Customer.class);
    }

    private static String sql(SfFilter filter, String dsName) throws ParseExpresionException {
        // The dialect is picked from dsName when getSql runs, so dsName must be set first.
        filter.setDsName(dsName);
        return filter.getSql();
    }

    private static Filter name(String value) {
        // Mixed-case path. The expected SQL shows it still resolves to customer0.name.
        return new Filter("Customer.Name", Operator.EQUALS, value);
    }

    @Test
    public void productNamePicksTheDialect() throws Exception {
        SfConnections connections = SfConnections.getInstance();
        assertEquals("PostgreSQL", connections.getDataBaseProductName(Db.PG));
        assertEquals("MySQL", connections.getDataBaseProductName(Db.MARIA));
        try (Connection con = connections.getConnection(Db.MARIA)) {
            assertEquals("MySQL", con.getMetaData().getDatabaseProductName());
        }
        assertNotNull(connections.getDataSource(Db.PG));
        assertTrue(MotorDB.buildMotorDB(Db.PG) instanceof PostgreDB);
        assertTrue(MotorDB.buildMotorDB(Db.MARIA) instanceof MySqlDB);
        assertTrue(MotorDB.buildMotorDB(STANDARD) instanceof StandardDB);
        // Default string mode per dialect. PostgreSQL folds case and accents, MySQL compares
        // plainly, and the standard fallback folds only case.
        assertEquals("upper(unaccent(customer0.name))=upper(unaccent('x'))", sql(name("x"), Db.PG));
        assertEquals("customer0.name='x'", sql(name("x"), Db.MARIA));
        assertEquals("upper(customer0.name)=upper('x')", sql(name("x"), STANDARD));
        // The standard fallback has no data source behind it, so a connection request throws
        // DAOException.
        assertThrows(DAOException.class, () -> connections.getConnection(STANDARD));
    }

    @Test
    public void comparisonOperators() throws Exception {
        assertEquals("customer0.id>1", sql(new Filter("customer.id", Operator.GREATER, 1), STANDARD));
        assertEquals("customer0.id>=1", sql(new Filter("customer.id", Operator.GREATER_OR_EQUAL, 1), STANDARD));
        assertEquals("customer0.id<1", sql(new Filter("customer.id", Operator.LESS, 1), STANDARD));
        assertEquals("customer0.id<=1", sql(new Filter("customer.id", Operator.LESS_OR_EQUAL, 1), STANDARD));
        // Only DIFFERENT renders with spaces around its symbol.
        assertEquals("customer0.id <> 1", sql(new Filter("customer.id", Operator.DIFFERENT, 1), STANDARD));
        // A java.sql.Date becomes a quoted yyyy-MM-dd literal.
        assertEquals("customer0.born='1990-05-17'",
                sql(new Filter("customer.born", Operator.EQUALS, java.sql.Date.valueOf("1990-05-17")), STANDARD));
        // START_WITH appends %, ENDS_WIDTH prepends it and CONTAINTS wraps the text in it. MySQL
        // is used so the column is not wrapped in functions.
        assertEquals("customer0.name LIKE 'ab%'", sql(new Filter("customer.name", Operator.START_WITH, "ab"), Db.MARIA));
        assertEquals("customer0.name LIKE '%ab'", sql(new Filter("customer.name", Operator.ENDS_WIDTH, "ab"), Db.MARIA));
        assertEquals("customer0.name LIKE '%ab%'", sql(new Filter("customer.name", Operator.CONTAINTS, "ab"), Db.MARIA));
        // YEAR is YEAR() on MySQL and EXTRACT on PostgreSQL, both in parentheses.
        assertEquals("(YEAR(customer0.born)=1990)", sql(new Filter("customer.born", Operator.YEAR, 1990), Db.MARIA));
        assertEquals("(EXTRACT(year FROM customer0.born)=1990)", sql(new Filter("customer.born", Operator.YEAR, 1990), Db.PG));
    }

    @Test
    public void stringModesAndDoubledQuotes() throws Exception {
        // O'Neil checks that each single quote is doubled in the literal.
        Filter literal = new Filter("customer.name", Operator.EQUALS, "O'Neil", FilterStringMode.LITERAL);
        Filter sensitive = new Filter("customer.name", Operator.EQUALS, "O'Neil", FilterStringMode.CASE_SENSITIVE);
        // LITERAL adds BINARY on MySQL and compares as is on PostgreSQL. CASE_SENSITIVE still
        // strips accents on PostgreSQL, and compares plainly on MySQL and the standard fallback.
        assertEquals("customer0.name=BINARY 'O''Neil'", sql(literal, Db.MARIA));
        assertEquals("customer0.name='O''Neil'", sql(literal, Db.PG));
        assertEquals("customer0.name='O''Neil'", sql(sensitive, Db.MARIA));
        assertEquals("unaccent(customer0.name)=unaccent('O''Neil')", sql(sensitive, Db.PG));
        assertEquals("customer0.name='O''Neil'", sql(sensitive, STANDARD));
    }

    @Test
    public void inAnyBetweenAndNullTests() throws Exception {
        assertEquals("customer0.id IN (1,2)", sql(new FilterIN("customer.id", Arrays.asList(1, 2)), Db.PG));
        // Each text item of IN gets the same dialect wrapping as EQUALS, quotes doubled.
        assertEquals("upper(unaccent(customer0.name)) IN (upper(unaccent('a')),upper(unaccent('b''c')))",
                sql(new FilterIN("customer.name", Arrays.asList("a", "b'c")), Db.PG));
        // An empty list renders as the empty string, which logical operators then drop.
        assertEquals("", sql(new FilterIN("customer.id", Collections.emptyList()), Db.PG));
        // A string is taken as a subquery and placed in the parentheses as given.
        assertEquals("customer0.id IN (SELECT 1)", sql(new FilterIN("customer.id", "SELECT 1"), Db.PG));
        // ANY puts the value first and the column inside ANY().
        assertEquals("2<>ANY(customer0.id)", sql(new FilterANY("customer.id", Operator.DIFFERENT, 2), Db.PG));
        // Each bound is rendered on its own: the date as yyyy-MM-dd and the text quoted with
        // doubled quotes, without unaccent.
        assertEquals("(customer0.born BETWEEN '1990-01-01' AND 'x''y')", sql(new FilterBetween("customer.born",
                java.sql.Date.valueOf("1990-01-01"), "x'y"), Db.PG));
        assertEquals("(customer0.name IS NULL)", sql(new FilterIsNull("customer.name"), Db.PG));
        assertEquals("(customer0.name IS NOT NULL)", sql(new FilterIsNotNull("customer.name"), Db.PG));
        // A null bound makes getSql throw, even without a data source name.
        assertThrows(ParseExpresionException.class, () -> new FilterBetween("customer.id", 1, null).getSql());
    }

    @Test
    public void logicalOperatorsSkipEmptyOperands() throws Exception {
        SfFilter empty = new FilterIN("customer.id", Collections.emptyList());
        Filter a = new Filter("customer.id", Operator.GREATER, 1);
        Filter b = new Filter("customer.id", Operator.LESS, 9);
        // The empty operand is dropped, and a and b stay joined by AND in parentheses.
        assertEquals("(customer0.id>1 AND customer0.id<9)", sql(new OperatorAND(a, empty, b), Db.PG));
        // null operands are skipped like empty ones.
        assertEquals("(customer0.id>1 OR customer0.name='x')", sql(new OperatorOR(null, a, empty, name("x")), Db.MARIA));
        // With one operand left, no parentheses are added.
        assertEquals("customer0.id>1", sql(new OperatorAND(a, null), Db.PG));
        // NOT writes ( NOT (...)) with a space after the first parenthesis.
        assertEquals("( NOT (customer0.name='x'))", sql(new OperatorNOT(name("x")), Db.MARIA));
        FilterList list = new FilterList();
        list.add(OperatorLogical.AND, a);
        list.add(OperatorLogical.OR, empty);
        list.add(OperatorLogical.OR, b);
        // Each entry is joined to what came before by its own connector. The first AND is not
        // printed and the empty entry drops out, so b keeps its OR.
        assertEquals("(customer0.id>1 OR customer0.id<9)", sql(list, Db.PG));
        // OperadorOR renders the same as OperatorOR.
        assertEquals("(customer0.id>1 OR customer0.id<9)", sql(new OperadorOR(a, b), Db.PG));
        assertEquals("(customer0.id>1 OR upper(unaccent(customer0.name))=upper(unaccent('x')))",
                sql(new OperadorOR(a, name("x")), Db.PG));
        // A FilterList built from a plain list joins its filters with AND.
        assertEquals("(customer0.id>1 AND customer0.id<9)", sql(new FilterList(new ArrayList<>(Arrays.asList(a, b))), Db.PG));
        // With every operand empty, the operator renders as the empty string, not as bare
        // parentheses.
        assertEquals("", sql(new OperatorAND(empty, empty), Db.PG));
        assertEquals("", sql(new OperatorOR(empty, empty), Db.PG));
        assertEquals("", sql(new OperadorOR(empty, empty), Db.PG));
        FilterList emptyList = new FilterList();
        emptyList.add(OperatorLogical.AND, empty);
        emptyList.add(OperatorLogical.OR, empty);
        assertEquals("", sql(emptyList, Db.PG));
        // NOT over null throws instead of rendering empty.
        assertThrows(ParseExpresionException.class, () -> new OperatorNOT(null).getSql());
    }

    @Test
    public void filtersWriteJson() throws Exception {
        // The expected date text is taken from JsonUtils, since the ISO 8601 form carries the
        // offset of the default zone.
        Date date = java.sql.Date.valueOf("1990-05-17");
        JsonArray dates = new JsonArray();
        JsonUtils.add(dates, date);
        String iso = dates.get(0).getAsString();
        // Keys are campo, operador and valor, and operador holds the SQL symbol.
        assertEquals(JsonParser.parseString("{\"campo\":\"customer.born\",\"operador\":\">\",\"valor\":\"" + iso + "\"}"),
                new Filter("customer.born", Operator.GREATER, date).getJson());
        // IN writes a list as an array and a subquery as a plain string.
        assertEquals(JsonParser.parseString("{\"campo\":\"customer.id\",\"operador\":\"IN\",\"valor\":[1,\"a\"]}"),
                new FilterIN("customer.id", Arrays.asList(1, "a")).getJson());
        assertEquals(JsonParser.parseString("{\"campo\":\"customer.id\",\"operador\":\"IN\",\"valor\":\"SELECT 1\"}"),
                new FilterIN("customer.id", "SELECT 1").getJson());
        assertEquals(JsonParser.parseString("{\"campo\":\"customer.id\",\"operador\":\"BETWEEN\",\"valor\":[1,2]}"),
                new FilterBetween("customer.id", 1, 2).getJson());
        // ANY writes its symbol followed by ANY, here <=ANY.
        assertEquals(JsonParser.parseString("{\"campo\":\"customer.id\",\"operador\":\"<=ANY\",\"valor\":2}"),
                new FilterANY("customer.id", Operator.LESS_OR_EQUAL, 2).getJson());
        // Null tests write no valor key.
        assertEquals(JsonParser.parseString("{\"campo\":\"customer.id\",\"operador\":\"IS NULL\"}"),
                new FilterIsNull("customer.id").getJson());
        assertEquals(JsonParser.parseString("{\"campo\":\"customer.id\",\"operador\":\"IS NOT NULL\"}"),
                new FilterIsNotNull("customer.id").getJson());
    }

    @Test
    public void jsonTreeReadsBackToTheSameSql() throws Exception {
        // Mixes OR, NOT, a date, a number and a boolean, so the round trip crosses each kind of
        // node and value.
        SfFilter tree = new OperatorAND(
                new OperatorOR(name("Ann"), new Filter("customer.id", Operator.GREATER_OR_EQUAL, 5)),
                new OperatorNOT(new Filter("customer.born", Operator.LESS, new Date(643000000000L))),
                new Filter("customer.vip", Operator.EQUALS, true));
        String json = FilterConverter.filterToStringJson(tree);
        // Logical nodes go under the logica key.
        assertTrue(json.contains("\"logica\":\"NOT\""));
        SfFilter back = FilterConverter.jsonToSfFilter(json);
        // The read-back tree is compared through the SQL it renders, not by object equality.
        assertEquals(sql(tree, Db.PG), sql(back, Db.PG));
        assertEquals(FilterConverter.filterToJson(tree), FilterConverter.stringToJson(json));
        // filterToSql takes no data source name, yet here it yields the PostgreSQL text.
        assertEquals(sql(tree, Db.PG), FilterConverter.filterToSql(back));
    }

    @Test
    public void orderByUsesTagsOrTheTextAsGiven() {
        OrderBy order = new OrderBy("customer.name", OrderType.ASC);
        order.addOrderBy("Customer.Id", OrderType.DESC);
        // getSql resolves each column through the registry to its alias, whatever its case.
        assertEquals("ORDER BY customer0.name ASC, customer0.id DESC", order.getSql());
        // getSqlNoReg keeps the texts exactly as given.
        assertEquals("ORDER BY customer.name ASC, Customer.Id DESC", order.getSqlNoReg());
    }
}
