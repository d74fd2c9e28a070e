/*
 * Tree node that pairs an SQL description (SfSqlProperty) with a Java-side description
 * (SfProperty); SfRegistryEntities builds one tree of these per entity, with child nodes for
 * columns and joined relations. Children are kept in insertion order under a lower-case
 * "alias.column" key. Each node's tag is the dotted, lower-case path of names from the root.
 */
package com.albedor.processor.registry;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class SfNode implements Serializable {
    private SfNode parent = null;
    private boolean root   = false;

    private final Map<String,SfNode> childs;
    private boolean hasChilds;
    private SfNode childPK = null;
    private String tagEL = "";

    private final SfSqlProperty     sql;
    private final SfProperty        properties;

    public SfNode() {
        childs = new LinkedHashMap<>();
        sql = new SfSqlProperty();
        properties = new SfProperty();
    }
    
    public SfNode getParent() {
        return parent;
    }

    public void setParent(SfNode parent) {
        this.parent = parent;
    }

    public SfNode getChildPrimaryKey() {
        return childPK;
    }

    public void setChildPrimaryKey(SfNode childPK) {
        this.childPK = childPK ;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }
    
    public void addChild(SfNode childnode) {
        // The key is "alias.column", trimmed and lower-cased, e.g. alias "orders0" and column
        // "Cust_ID" give "orders0.cust_id". A second child with the same key is dropped and gets
        // no parent link.
        String attrib = (childnode.getSql().getAlias()+"."+childnode.getSql().getColumnName()).trim().toLowerCase();
        if( childs.get( attrib ) != null ) return;
        
        childs.put( attrib, childnode );
        childnode.setParent(this);
    }

    public Map<String, SfNode> getChilds() {
        return childs;
    }


    public boolean hasChilds() {
        return childs.size() > 0;
    }
    
    /**
     * @return the sql
     */
    public SfSqlProperty getSql() {
        return sql;
    }

    /**
     * @return the properties
     */
    public SfProperty getProperties() {
        return properties;
    }

    public String getTagEL() {
        return tagEL;
    }

    /**
     * The parent argument only supplies the prefix and does not set the parent link, so the
     * parent's tag must already be set: parent tag "order" and "Customer " give "order.customer".
     */
    public void setTagEL(SfNode parent, String tagEL) {
        if(!tagEL.isEmpty()) {
                tagEL = tagEL.trim().toLowerCase();
            }
        this.tagEL = (parent != null ) ? parent.getTagEL() + "." + tagEL : tagEL;
    }
    
    @Override
    public String toString() {
        return "[" + tagEL + "] "+properties + " -> " + sql;
    }    

}
