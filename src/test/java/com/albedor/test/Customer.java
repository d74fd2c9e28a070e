/*
 * Test entity on the customer table with a generated Long key, a name and a born date. The tests
 * reach these columns as customer.id, customer.name and customer.born.
 */
package com.albedor.test;

import com.albedor.anotations.Column;
import com.albedor.anotations.PrimaryKey;
import com.albedor.anotations.Table;
import com.albedor.data.SfEntity;

import java.util.Date;

@Table(name = "customer")
public class Customer extends SfEntity {

    @PrimaryKey
    @Column(autoincremental = true)
    private Long id;
    @Column
    private String name;
    @Column
    private Date born;

    public Customer() {
    }

    public Customer(String name, Date born) {
        this.name = name;
        this.born = born;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Date getBorn() { return born; }
    public void setBorn(Date born) { this.born = born; }
}
