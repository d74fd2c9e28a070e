/*
 * Manager over CustomerRepository. loadAll passes a null filter, so every customer is loaded, and
 * puts the list in name order into the manager.
 */
package com.albedor.test;

import com.albedor.anotations.ManagedRepository;
import com.albedor.data.DAOException;
import com.albedor.manager.SfManager;
import com.albedor.order.OrderBy;
import com.albedor.order.OrderType;

@ManagedRepository(repository = CustomerRepository.class)
public class CustomerManager extends SfManager<CustomerRepository, Customer> {

    public void loadAll() throws DAOException {
        setLista(repository.load(null, new OrderBy("customer.name", OrderType.ASC)));
    }
}
