/*
 * Declares the Person repository and names Db.NAME as its data source, which Db.use points at the
 * database of the product under test.
 */
package com.albedor.test;

import com.albedor.anotations.Repository;
import com.albedor.data.SfRepository;

@Repository(entity = Person.class, datasource = Db.NAME)
public class PersonRepository extends SfRepository<Person> {
}
