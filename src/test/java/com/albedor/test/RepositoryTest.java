/*
 * Runs each repository job on PostgreSQL and on MariaDB, one run per product from Db.products.
 * setUp calls Db.use before every test, and that lays the schema anew, so each test sees fresh
 * tables. This lets the tests assert exact keys, counts and orders.
 */
package com.albedor.test;

import com.albedor.anotations.Column;
import com.albedor.anotations.PrimaryKey;
import com.albedor.anotations.Table;
import com.albedor.data.DAOException;
import com.albedor.data.Pagination;
import com.albedor.data.SfConnections;
import com.albedor.data.SfEntity;
import com.albedor.data.SfRepositoryConcrete;
import com.albedor.filter.Filter;
import com.albedor.filter.FilterStringMode;
import com.albedor.filter.Operator;
import com.albedor.filter.OperatorNOT;
import com.albedor.filter.SfFilter;
import com.albedor.order.OrderBy;
import com.albedor.order.OrderType;
import com.google.gson.JsonParser;

import java.sql.ResultSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

import static org.junit.Assert.*;

/** The repository jobs, each run on PostgreSQL and on MariaDB through the MySQL driver. */
@RunWith(Parameterized.class)
public class RepositoryTest {

    /**
     * {0} labels each run with its product string.
     */
    @Parameterized.Parameters(name = "{0}")
    public static Collection<Object[]> products() {
        return Db.products();
    }

    private final String product;
    private final CustomerRepository customers = new CustomerRepository();
    private final PersonRepository persons = new PersonRepository();

    public RepositoryTest(String product) {
        this.product = product;
    }

    @Before
    public void setUp() throws Exception {
        Db.use(product);
    }

    /** A customer row with an Integer key; nested, so rows cannot build it by its canonical name. */
    @Table(name = "customer")
    public static class Client extends SfEntity {
        /**
         * Integer, unlike Customer's Long, so the generated key must reach the field as an
         * Integer. The test expects 3.
         */
        @PrimaryKey
        @Column(autoincremental = true)
        private Integer id;
        @Column
        private String name;

        public Integer getId() { return id; }
        public void setId(Integer id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }

    /**
     * Untyped repository built from a class and a data source name instead of an annotated
     * subclass.
     */
    private final SfRepositoryConcrete clients = new SfRepositoryConcrete(Client.class, Db.NAME);

    /**
     * Saves at once, so the returned customer already carries its generated id.
     */
    private Customer customer(String name) throws DAOException {
        Customer c = new Customer(name, java.sql.Date.valueOf("1990-05-17"));
        customers.save(c);
        return c;
    }

    @Test
    public void saveInsertsAndReadsTheGeneratedKeyBack() throws Exception {
        Customer first = customer("Ann");
        Customer second = customer("Bob");
        // In a fresh table keys are consecutive: Ann gets n and Bob n+1.
        assertEquals(Long.valueOf(first.getId() + 1), second.getId());
        assertTrue(second.isNotNew());
        assertEquals("Bob", customers.loadByPrimaryKey(second.getId()).getName());
        Client client = new Client();
        clients.save(client);
        // Client writes to the same customer table, so after Ann and Bob its key is 3.
        assertEquals(Integer.valueOf(3), client.getId());
    }

    @Test
    public void saveUpdatesALoadedEntityByItsKey() throws Exception {
        customer("Ann");
        // Loads Bob back, so the save below works on an object the repository read.
        Customer bob = customers.loadByPrimaryKey(customer("Bob").getId());
        bob.setName("Robert");
        customers.save(bob);
        // Two rows, not three: saving the loaded Bob updated his row by key.
        List<Customer> all = customers.load(null, new OrderBy("customer.name", OrderType.ASC));
        assertEquals(2, all.size());
        assertEquals("Ann", all.get(0).getName());
        assertEquals("Robert", all.get(1).getName());
    }

    @Test
    public void loadFiltersOrdersAndResolvesKnownObjects() throws Exception {
        customer("Carl");
        Customer ann = customer("Ann");
        customer("Bea");
        // 'bea' still excludes Bea on both products. DESC leaves Carl before Ann.
        List<Customer> list = customers.load(new Filter("customer.name", Operator.DIFFERENT, "bea"),
                new OrderBy("customer.name", OrderType.DESC));
        assertEquals("Carl", list.get(0).getName());
        assertEquals("Ann", list.get(1).getName());
        // A key with no row gives null, not an exception.
        assertNull(customers.loadByPrimaryKey(ann.getId() + 100));
        Map<Object, Object> known = new HashMap<>();
        known.put(ann.getId(), ann);
        // A loaded row whose key is in the known map comes back as that same instance.
        assertSame(ann, customers.load(new Filter("customer.name", Operator.EQUALS, "Ann"), null, known).get(0));
        // A filter that fails to render surfaces as DAOException from load.
        assertThrows(DAOException.class, () -> customers.load(new OperatorNOT(null), null));
        // Saving Client works, but loading it throws.
        assertThrows(DAOException.class, () -> clients.load(null, null));
    }

    @Test
    public void yearFilterLoadsTheRowsOfThatYear() throws Exception {
        customer("Ann");
        customers.save(new Customer("Old", java.sql.Date.valueOf("1985-01-02")));
        // Only Old was born in 1985; Ann's date is 1990.
        List<Customer> list = customers.load(new Filter("customer.born", Operator.YEAR, 1985), null);
        assertEquals(1, list.size());
        assertEquals("Old", list.get(0).getName());
    }

    @Test
    public void relatedEntitiesLoadThroughJoins() throws Exception {
        Customer acme = customer("Acme");
        Customer boss = customer("Boss");
        Person ann = new Person();
        ann.setName("Ann");
        ann.setCustomer(acme);
        ann.setBoss(boss);
        Profile profile = new Profile();
        profile.setNick("annie");
        ann.setProfile(profile);
        persons.save(ann);
        Person bob = new Person();
        bob.setName("Bob");
        bob.setBoss(boss);
        bob.setMentor(ann);
        persons.save(bob);
        // Saving ann also saved her profile and gave it ann's new key.
        assertEquals(ann.getId(), profile.getPersonId());

        List<Person> list = persons.load(null, new OrderBy("person.name", OrderType.ASC));
        Person a = list.get(0);
        Person b = list.get(1);
        assertEquals("Acme", a.getCustomer().getName());
        assertEquals("annie", a.getProfile().getNick());
        assertEquals("Boss", a.getBoss().getName());
        // Both persons name the same boss row, and the load hands back one shared instance.
        assertSame(a.getBoss(), b.getBoss());
        // bob was saved without a customer or a profile, so both load as null.
        assertNull(b.getCustomer());
        assertNull(b.getProfile());
        assertSame(a, b.getMentor());
        assertNull(a.getMentor());
        // person.boss.name follows the link. 'boss' matches 'Boss' for both persons, and DESC puts
        // Bob first.
        assertEquals("Bob", persons.load(new Filter("person.boss.name", Operator.EQUALS, "boss"),
                new OrderBy("person.name", OrderType.DESC)).get(0).getName());
        // A one-to-one child that fails to save fails its owner's save too.
        Person cid = new Person();
        cid.setProfile(new Profile());
        // Relies on the nick column holding fewer than 101 characters.
        cid.getProfile().setNick("x".repeat(101));
        assertThrows(DAOException.class, () -> persons.save(cid));
    }

    @Test
    public void paginationCountsAndStaysWithinTheRows() throws Exception {
        for (String name : new String[]{"A", "B", "C", "D", "E"}) {
            customer(name);
        }
        Pagination page = customers.buildPagination(null, new OrderBy("customer.name", OrderType.ASC), null);
        // With limit 2 over five rows in name order, the pages are A-B, C-D and E.
        page.setLimit(2);
        assertEquals("LIMIT 2", page.getSql());
        assertEquals("A", ((Customer) page.load().get(0)).getName());
        // The record count is every row the filter matches, not the page size.
        assertEquals(5, page.getRecordCount());
        assertEquals("C", ((Customer) page.next().get(0)).getName());
        assertEquals("E", ((Customer) page.next().get(0)).getName());
        assertTrue(page.next().isEmpty());
        // The empty next left the offset at 4, on the last page.
        assertEquals(4, page.getOffset());
        page.init(2, 0);
        // From the first page, before() stays at offset 0 and returns that page again.
        assertEquals("A", ((Customer) page.before().get(0)).getName());
        assertEquals(0, page.getOffset());
    }

    @Test
    public void deleteByKeyAndByFilter() throws Exception {
        Customer ann = customer("Ann");
        customer("Bob");
        customer("Bea");
        customers.delete(ann);
        // Deleting by entity marks it new again but leaves its id set, which the lookup below
        // uses.
        assertTrue(ann.isNew());
        assertNull(customers.loadByPrimaryKey(ann.getId()));
        // LITERAL is case sensitive on both dialects, MariaDB's collation notwithstanding.
        assertFalse(customers.delete(new Filter("customer.name", Operator.EQUALS, "bob", FilterStringMode.LITERAL)));
        // The LITERAL delete of 'bob' matched nothing and returned false, so both rows remain.
        assertEquals(2, customers.load(null, null).size());
        assertTrue(customers.delete(new Filter("customer.name", Operator.EQUALS, "Bob", FilterStringMode.LITERAL)));
        assertEquals(1, customers.load(null, null).size());
        // START_WITH in the default mode ignores case, so 'b' removes Bea.
        customers.delete(new Filter("customer.name", Operator.START_WITH, "b"));
        assertTrue(customers.load(null, null).isEmpty());
        // A null filter throws instead of deleting all rows.
        assertThrows(DAOException.class, () -> customers.delete((SfFilter) null));
    }

    @Test
    public void jsonColumnsRoundTripAndNullGivesNull() throws Exception {
        Person ann = new Person();
        ann.setName("Ann");
        ann.setData(JsonParser.parseString("{\"a\":[1,2]}"));
        persons.save(ann);
        Person bob = new Person();
        bob.setName("Bob");
        persons.save(bob);
        List<Person> list = persons.load(null, new OrderBy("person.name", OrderType.ASC));
        assertEquals(JsonParser.parseString("{\"a\":[1,2]}"), list.get(0).getData());
        assertNull(list.get(1).getData());
    }

    @Test
    public void transactionsCommitRollBackAndDoNotNest() throws Exception {
        SfConnections con = SfConnections.getInstance();
        // The body returns, so the transaction commits and Kept stays.
        con.execTransaction(Db.NAME, () -> customer("Kept"));
        DAOException failure = assertThrows(DAOException.class, () -> con.execTransaction(Db.NAME, () -> {
            customer("Lost");
            throw new DAOException("stop");
        }));
        // The rollback rethrows the body's own exception.
        assertEquals("stop", failure.getMessage());
        con.startTransaction(Db.NAME);
        customer("Undone");
        // After startTransaction on the same name, execTransaction throws instead of nesting.
        assertThrows(DAOException.class, () -> con.execTransaction(Db.NAME, () -> customer("Nested")));
        con.rollback(Db.NAME);
        con.startTransaction(Db.NAME);
        customer("Done");
        con.commit(Db.NAME);
        List<Customer> all = customers.load(null, new OrderBy("customer.name", OrderType.ASC));
        // Only Kept and Done survive. Lost and Undone were rolled back, and Nested never stayed.
        assertEquals(2, all.size());
        assertEquals("Done", all.get(0).getName());
        assertEquals("Kept", all.get(1).getName());
    }

    @Test
    public void managerWalksTheListOfItsRepository() throws Exception {
        customer("B");
        customer("A");
        customer("C");
        CustomerManager manager = new CustomerManager();
        manager.loadAll();
        // The list is in name order, so first is A even though B was saved first.
        manager.first();
        assertEquals("A", manager.selected().getName());
        assertTrue(manager.next());
        assertEquals("B", manager.selected().getName());
        manager.last();
        assertEquals("C", manager.selected().getName());
        assertFalse(manager.next());
        // next past the end returns false and clears the selection.
        assertNull(manager.selected());
        // With no selection, prior fails too.
        assertFalse(manager.prior());
        manager.last();
        assertTrue(manager.prior());
        assertEquals("B", manager.selected().getName());
    }

    @Test
    public void entityHelpers() throws Exception {
        Customer ann = customer("Ann");
        Long id = ann.get_PrimaryKey();
        assertEquals(ann.getId(), id);
        // The clone is a separate object that keeps the saved state, so the copy is not new.
        Customer copy = (Customer) ann.clone();
        assertNotSame(ann, copy);
        assertEquals("Ann", copy.getName());
        assertTrue(copy.isNotNew());
        assertTrue(new Customer().isNew());
    }

    @Test
    public void primaryKeyWhoseColumnHasAnotherName() throws Exception {
        Profile profile = new Profile();
        profile.setPersonId(7L);
        profile.setNick("annie");
        SfRepositoryConcrete profiles = new SfRepositoryConcrete(Profile.class, Db.NAME);
        profiles.save(profile);
        // The key comes from personId even though its column is named person_id.
        assertEquals(Long.valueOf(7), profile.get_PrimaryKey());
        assertEquals("annie", ((Profile) profiles.loadByPrimaryKey(7L)).getNick());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void rawQueryIsClosedWithItsConnection() throws Exception {
        customer("Ann");
        // The open ResultSet must go back to close, which closes its connection as well.
        ResultSet rs = customers.selectSql("SELECT name FROM customer");
        assertTrue(rs.next());
        assertEquals("Ann", rs.getString(1));
        java.sql.Connection con = rs.getStatement().getConnection();
        customers.close(rs);
        assertTrue(rs.isClosed());
        assertTrue(con.isClosed());
    }

    @Test
    public void notHandsItsDialectOnToItsOperand() throws Exception {
        customer("José");
        customer("Ana");
        List<Customer> list = customers.load(new OperatorNOT(new Filter("customer.name", Operator.EQUALS, "jose")), null);
        // Only Ana is left on both products, so the negated match caught José despite the accent
        // and the case.
        assertEquals(1, list.size());
        assertEquals("Ana", list.get(0).getName());
    }
}
