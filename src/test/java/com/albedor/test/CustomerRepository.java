/*
 * Customer repository on Db.NAME, which each test points at its database.
 */
package com.albedor.test;

import com.albedor.anotations.Repository;
import com.albedor.data.SfRepository;

@Repository(entity = Customer.class, datasource = Db.NAME)
public class CustomerRepository extends SfRepository<Customer> {
}
