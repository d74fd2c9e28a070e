/*
 * Book repository on the data source registered as library.
 */
package com.albedor.example;

import com.albedor.anotations.Repository;
import com.albedor.data.SfRepository;

@Repository(entity = Book.class, datasource = "library")
public class BookRepository extends SfRepository<Book> {
}
