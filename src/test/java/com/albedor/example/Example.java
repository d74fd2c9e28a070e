/*
 * Recreates the book table on PostgreSQL and registers the data source under BookRepository's
 * name. It then saves two books, updates one and prints the books with more than 400 pages.
 */
package com.albedor.example;

import com.albedor.data.SfConnections;
import com.albedor.filter.Filter;
import com.albedor.filter.Operator;
import com.albedor.order.OrderBy;
import com.albedor.order.OrderType;
import org.postgresql.ds.PGSimpleDataSource;

import java.sql.Connection;
import java.sql.Statement;

/** Saves, updates and loads books through a repository on the local PostgreSQL. */
public class Example {

    public static void main(String[] args) throws Exception {
        PGSimpleDataSource ds = new PGSimpleDataSource();
        // System properties override the local defaults.
        ds.setURL(System.getProperty("pg.url", "jdbc:postgresql://localhost:5432/test"));
        ds.setUser(System.getProperty("pg.user", "postgres"));
        try (Connection con = ds.getConnection(); Statement st = con.createStatement()) {
            // The PostgreSQL dialect wraps text comparisons in unaccent, as FilterTest shows, so
            // the extension must exist.
            st.execute("CREATE EXTENSION IF NOT EXISTS unaccent");
            st.execute("DROP TABLE IF EXISTS book");
            st.execute("CREATE TABLE book (id bigserial PRIMARY KEY, title varchar(100), pages integer)");
        }
        // Must come before the first repository call, since BookRepository names this data source.
        SfConnections.getInstance().add("library", ds);

        BookRepository books = new BookRepository();
        books.save(new Book("Dune", 412));
        Book emma = new Book("Emma", 320);
        books.save(emma);
        // Emma already has her key from the first save, so saving again updates her row.
        emma.setPages(474);
        books.save(emma);

        // Dune has 412 pages and Emma 474 after the update. Both pass the filter, and DESC by
        // title prints Emma before Dune.
        for (Book book : books.load(new Filter("book.pages", Operator.GREATER, 400),
                new OrderBy("book.title", OrderType.DESC))) {
            System.out.println(book.getId() + " " + book.getTitle() + " " + book.getPages());
        }
    }
}
