/*
 * Example entity on the book table. id is a key the database generates; title and pages are
 * columns named after their fields.
 */
package com.albedor.example;

import com.albedor.anotations.Column;
import com.albedor.anotations.PrimaryKey;
import com.albedor.anotations.Table;
import com.albedor.data.SfEntity;

@Table(name = "book")
public class Book extends SfEntity {

    /**
     * Null on a new book. Example prints it after saving.
     */
    @PrimaryKey
    @Column(autoincremental = true)
    private Long id;
    @Column
    private String title;
    @Column
    private Integer pages;

    public Book() {
    }

    public Book(String title, Integer pages) {
        this.title = title;
        this.pages = pages;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public Integer getPages() { return pages; }
    public void setPages(Integer pages) { this.pages = pages; }
}
