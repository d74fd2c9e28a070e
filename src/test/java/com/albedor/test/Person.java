/*
 * Test entity whose links load through joins. customer uses an explicit customer_id key, boss is a
 * second link to customer, profile is a row that carries person_id, and mentor points back to
 * person. data is stored as a JSON column.
 */
package com.albedor.test;

import com.albedor.anotations.Column;
import com.albedor.anotations.Foreign;
import com.albedor.anotations.ManyToOne;
import com.albedor.anotations.OneToOne;
import com.albedor.anotations.PrimaryKey;
import com.albedor.anotations.Table;
import com.albedor.data.SfEntity;
import com.google.gson.JsonElement;

/** Joins customer twice in a row (customer, then boss), then profile, then person itself (mentor). */
@Table(name = "person")
public class Person extends SfEntity {

    @PrimaryKey
    @Column(autoincremental = true)
    private Long id;
    @Column
    private String name;
    @Foreign(column = "customer_id", foreigntable = "customer")
    private Customer customer;
    @ManyToOne
    private Customer boss;
    /**
     * The owning save writes this person's key into profile.person_id, and a failing profile save
     * fails the person's save, as RepositoryTest shows.
     */
    @OneToOne(foreignkey = "person_id")
    private Profile profile;
    /**
     * Self link. In RepositoryTest a loaded mentor is the same instance as that person loaded in
     * the same list.
     */
    @ManyToOne
    private Person mentor;
    /**
     * A null value is saved and reads back as null.
     */
    @Column
    private JsonElement data;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Customer getCustomer() { return customer; }
    public void setCustomer(Customer customer) { this.customer = customer; }
    public Profile getProfile() { return profile; }
    public void setProfile(Profile profile) { this.profile = profile; }
    public Customer getBoss() { return boss; }
    public void setBoss(Customer boss) { this.boss = boss; }
    public Person getMentor() { return mentor; }
    public void setMentor(Person mentor) { this.mentor = mentor; }
    public JsonElement getData() { return data; }
    public void setData(JsonElement data) { this.data = data; }
}
