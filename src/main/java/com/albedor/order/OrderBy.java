/*
 * Collects sort columns with their direction in the order added and renders them as one SQL ORDER
 * BY clause. getSql passes each column through the registry's entity aliases, while getSqlNoReg
 * uses the column text as given.
 */
package com.albedor.order;

import com.albedor.processor.registry.SfRegistry;

import java.io.Serializable;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class OrderBy implements Serializable{
    
    /**
     * Keys are size()+1 at insertion, so they run 1, 2, 3 and the TreeMap yields items in the
     * order they were added.
     */
    private final SortedMap<Integer, OrderByItem> smap = new TreeMap<>();

    public OrderBy(String campo, OrderType orderType) {
        
        smap.put(smap.size()+1, new OrderByItem(campo, orderType));
    }
    
    public void addOrderBy(String campo, OrderType orderType){
        smap.put(smap.size()+1, new OrderByItem(campo, orderType));
    }
    
    public String getSql(){
        if ( smap.isEmpty() ) return "";
        StringBuilder orderby;
        orderby = new StringBuilder();
        orderby.append("ORDER BY ");
        int comas = 0;
        
        for (Map.Entry<Integer, OrderByItem> entry : smap.entrySet())
        {
            // Each column is replaced by its registry alias, so entries name then id give ORDER BY
            // <alias of name> <order>, <alias of id> <order>.
            String order = SfRegistry.getINSTANCE().entities().aliases( entry.getValue().getColumn())
                    + " " + entry.getValue().getOrderType().getOrder();
            // The separator is added only before the second and later items, so no trailing comma
            // remains.
            orderby.append(comas >= 1 ? ", " + order : order);
            comas += 1;
        }
        return orderby.toString();
    }

    public String getSqlNoReg(){
        if ( smap.isEmpty() ) return "";
        StringBuilder orderby;
        orderby = new StringBuilder();
        orderby.append("ORDER BY ");
        int comas = 0;
        
        for (Map.Entry<Integer, OrderByItem> entry : smap.entrySet())
        {
            String order = entry.getValue().getColumn() + " " + entry.getValue().getOrderType().getOrder();
            orderby.append(comas >= 1 ? ", " + order : order);
            comas += 1;
        }
        return orderby.toString();
    }

}
