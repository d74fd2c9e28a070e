/*
 * Builds one SfNode tree per annotated entity class by reflection and keeps it in a map keyed by
 * class, along with a shared map from each node's dotted tag to its full column name.
 * registerEntity makes a root from the class's @Table or @Procedure annotation, then
 * registryAttributes walks its fields, and each relation handler (@Foreign, @ManyToOne, @OneToOne)
 * recurses into the related class with the new node as parent. One counter, reset to zero for each
 * entity, numbers every table in the tree and suffixes its alias, so the root is table 0 and
 * joined tables follow in field order. find and findChild then look nodes up by their lower-case
 * "alias.column" key.
 */
package com.albedor.processor.registry;

import com.albedor.anotations.Column;
import com.albedor.anotations.Foreign;
import com.albedor.anotations.ForeignType;
import com.albedor.anotations.InputParam;
import com.albedor.anotations.ManyToOne;
import com.albedor.anotations.OneToOne;
import com.albedor.anotations.PrimaryKey;
import com.albedor.anotations.Procedure;
import com.albedor.anotations.Table;
import com.albedor.data.SfConfig;
import com.albedor.data.SfEntity;
import com.albedor.processor.SfReflection;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SfRegistryEntities {

    private final Map<Class<? extends SfEntity>, SfNode> entities;
    /**
     * Keys are the lower-case tags built by SfNode.setTagEL, e.g. "order.customer.name", and
     * values come from fullColumnName. The map is shared by every entity registered here, so a
     * later entry with the same tag replaces an earlier one.
     */
    private final Map<String,String> tagsEL_aliases;
    /**
     * Next table number; alias() hands it out and increments it.
     */
    private int nextTableNum = 0;

    public SfRegistryEntities() {
        this.entities = new HashMap<>();
        this.tagsEL_aliases = new HashMap<>();
    }

    /**
     * Normalizes the tag as setTagEL does, so "Order.Customer " finds "order.customer"; an unknown
     * tag gives null and a null tag throws.
     */
    public String aliases(String tagEL) {
        return this.tagsEL_aliases.get( tagEL.trim().toLowerCase() );
    }
        
    public void registerEntity(Class<? extends SfEntity> e) {
        // The reset comes before the duplicate check, so even a repeated call restarts numbering,
        // and each entity's aliases start at 0.
        this.nextTableNum = 0;
        SfNode parent;
        // Only a non-null root counts as registered, so a class stored with a null root is tried
        // again.
        if (this.entities.get(e) != null) return;
        parent = this.entityToRootNode(e);
        this.entities.put(e, parent);
        // Fields are walked only after the root has its alias, because each column node copies it.
        registryAttributes(e, parent);
    }

        
    /**
     * Walks declared and inherited fields, adding one node per annotated field. Relation handlers
     * call back here with their child as parent, so related classes join the same tree and share
     * one alias counter. A field whose class a relation above already joined is left out, so a
     * self or mutual reference, such as an employee's manager, is joined once and not forever.
     */
    private void registryAttributes(Class<? extends SfEntity> e, SfNode parent ) {
        // A null parent means entityToRootNode found neither annotation, so the class gets no
        // children.
        if(parent==null) return;
        List<Field> attribs;
        // The order of this list fixes the order in which relation nodes draw table numbers.
        attribs = SfReflection.getAllFieldsIncludeSuperClass(e);
        for (Field f : attribs) {
            if (joinedAbove(f.getType(), parent)) continue;
            // each field is registered by the first handler whose annotation matches
            if( 
                   this.registryColumn(f, parent)
                || this.registryParamIN(f, parent)
                || this.registryForeign(f, parent)
                || this.registryManyToOne(f, parent)
                || this.registryOneToOne(f, parent)
            ) {}
        }
    }

    private boolean joinedAbove(Class<?> clase, SfNode parent) {
        // Climbs only through relation nodes and stops at the root, whose flag is false. For
        // example, at root Employee a manager field of type Employee is kept, because the loop
        // stops at once; inside that manager node, its own manager field matches the node's class
        // and is skipped.
        for (SfNode node = parent; node != null && node.getProperties().isForeingKey(); node = node.getParent()) {
            if (node.getProperties().getClase() == clase) return true;
        }
        return false;
    }

    private boolean registryColumn(Field field, SfNode parent) {
        SfNode child;
        if (field.getAnnotation(Column.class) != null) {
            child = attribColumnToNode( field , parent );
            parent.addChild( child );
            this.tagsEL_aliases.put( child.getTagEL() , child.getSql().fullColumnName());
            return true;
        }
        return false;
    }

    private boolean registryParamIN(Field field, SfNode parent) {
        SfNode child;
        if (field.getAnnotation(InputParam.class) != null) {
            child = attribParamINToNode(field, parent);
            parent.addChild(child);
            this.tagsEL_aliases.put(child.getTagEL(), child.getSql().fullColumnName());
            return true;
        }
        return false;
    }

    private boolean registryForeign(Field field, SfNode parent) {
        SfNode child;
        if( field.getAnnotation(Foreign.class) != null) {
            child = foreignToNode( field , parent );
            parent.addChild( child );
            this.tagsEL_aliases.put( child.getTagEL() , child.getSql().fullColumnName());
            // Recursing with the new node as parent makes the related class's columns take this
            // node's foreign table, number and alias.
            this.registryAttributes( child.getProperties().getClase(), child );
            return true;
        }
        return false;
    }

    /**
     * Like registryForeign, with the node built by manyToOneToNode.
     */
    private boolean registryManyToOne(Field field, SfNode parent) {
        SfNode child;
        if (field.getAnnotation(ManyToOne.class) != null) {
            child = manyToOneToNode(field, parent);
            parent.addChild(child);
            this.tagsEL_aliases.put(child.getTagEL(), child.getSql().fullColumnName());
            this.registryAttributes(child.getProperties().getClase(), child);
            return true;
        }
        return false;
    }

    /**
     * Like registryForeign, with the node built by oneToOneToNode.
     */
    private boolean registryOneToOne(Field field, SfNode parent) {
        SfNode child;
        if (field.getAnnotation(OneToOne.class) != null) {
            child = oneToOneToNode(field, parent);
            parent.addChild(child);
            this.tagsEL_aliases.put(child.getTagEL(), child.getSql().fullColumnName());
            this.registryAttributes(child.getProperties().getClase(), child);
            return true;
        }
        return false;
    }

    
    private SfNode entityToRootNode(Class<? extends SfEntity> e) {
        SfNode node;
        node = entityToRootNodeTABLE(e);
        if (node != null) {
            return node;
        }
        node = entityToRootNodePROCEDURE(e);
        if (node != null) {
            return node;
        }
        return null;
    }

    private SfNode entityToRootNodeTABLE(Class<? extends SfEntity> e) {
        Table tableAnnotation = e.getAnnotation(Table.class);
        if (tableAnnotation == null) {
            return null;
        }

        SfNode node = new SfNode();
        node.setRoot(true);
        try {
            // Loads the class again by its binary name; on failure the error is logged and the
            // node keeps no class.
            node.getProperties().setClase(Class.forName(e.getName()));
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(SfRegistryEntities.class.getName()).log(Level.SEVERE, null, ex);
        }
        String schema = tableAnnotation.schema();

        node.getSql().setSchema(schema);
        node.getSql().setTableName( tableAnnotation.name() );
        // The number is set before alias() increments the counter, so the two agree: right after
        // the reset, table "orders" gets number 0 and alias "orders0", and the counter moves to 1.
        node.getSql().setTableNum(nextTableNum);        
        node.getSql().setAlias( alias( node.getSql().getTableName() ) );
        // The root tag is the lower-case simple class name, e.g. "order", and every tag below
        // starts with it.
        node.setTagEL( null , e.getSimpleName() );
        return node;
    }

    private SfNode entityToRootNodePROCEDURE(Class<? extends SfEntity> e) {
        Procedure procedureAnnotation = e.getAnnotation(Procedure.class);
        if (procedureAnnotation == null) {
            return null;
        }
        SfNode node = new SfNode();
        node.setRoot(true);
        try {
            node.getProperties().setClase(Class.forName(e.getName()));
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(SfRegistryEntities.class.getName()).log(Level.SEVERE, null, ex);
        }
        String schema = procedureAnnotation.schema();
        node.getSql().setSchema(schema);
        // The procedure name fills the table-name slot, so procedure roots are numbered and
        // aliased like tables.
        node.getSql().setTableName( procedureAnnotation.name() );
        node.getSql().setTableNum(nextTableNum);
        node.getSql().setAlias(alias(node.getSql().getTableName()));
        node.setTagEL( null , e.getSimpleName() );
        return node;
    }


    private SfNode attribColumnToNode( Field field, SfNode parent ) {
        if( parent == null ) return null;
        
        Column columnAnnotation = field.getAnnotation(Column.class);
        if( columnAnnotation == null ) return null;
        
        SfNode node = new SfNode();
        
        node.getProperties().setAttribName(field.getName());
        node.getProperties().setClase(field.getType());
        
        node.getProperties().setAutoincremental(columnAnnotation.autoincremental());
        // An empty name in @Column falls back to the field name.
        node.getSql().setColumnName(columnAnnotation.name().isEmpty() ? field.getName() : columnAnnotation.name());
        // Under a relation node the column belongs to the joined table, so it takes the parent's
        // foreign table, number and alias; under the root it takes the root's own.
        node.getSql().setTableName((parent.getProperties().isForeingKey())? parent.getSql().getForeignTableName() : parent.getSql().getTableName());
        node.getSql().setTableNum((parent.getProperties().isForeingKey())? parent.getSql().getForeignTableNum() : parent.getSql().getTableNum());        
        node.getSql().setAlias((parent.getProperties().isForeingKey())? parent.getSql().getForeignAlias() : parent.getSql().getAlias() );        
        node.getProperties().setPrimaryKey( field.getAnnotation(PrimaryKey.class) != null);

        // Stored on the parent, which is the relation node when the column belongs to a joined
        // table; a later @PrimaryKey field replaces an earlier one.
        if( node.getProperties().isPrimaryKey() ) parent.setChildPrimaryKey( node );

        // Parent tag "order.customer" and field "Name" give "order.customer.name".
        node.setTagEL( parent , field.getName() );
        return node;
    }
    
    private SfNode attribParamINToNode(Field field, SfNode parent) {
        if (parent == null) {
            return null;
        }

        InputParam paramINAnnotation = field.getAnnotation(InputParam.class);
        if (paramINAnnotation == null) {
            return null;
        }

        SfNode node = new SfNode();

        node.getProperties().setAttribName(field.getName());
        node.getProperties().setClase(field.getType());

        // An empty name falls back to the field name; table, number and alias follow the same
        // parent rule as columns.
        node.getSql().setColumnName(paramINAnnotation.name().isEmpty() ? field.getName() : paramINAnnotation.name());
        node.getSql().setTableName((parent.getProperties().isForeingKey()) ? parent.getSql().getForeignTableName() : parent.getSql().getTableName());
        node.getSql().setTableNum((parent.getProperties().isForeingKey()) ? parent.getSql().getForeignTableNum() : parent.getSql().getTableNum());
        node.getSql().setAlias((parent.getProperties().isForeingKey()) ? parent.getSql().getForeignAlias() : parent.getSql().getAlias() );
        node.setTagEL( parent , field.getName() );
        return node;
    }

    
    
    private SfNode foreignToNode(Field field, SfNode parent) {
        Foreign fkAnnotation = field.getAnnotation(Foreign.class);
        if (fkAnnotation == null) {
            return null;
        }
        SfNode node = new SfNode();
        node.getProperties().setClase(field.getType());
        node.getProperties().setForeingkey(true);
        node.getProperties().setAttribName(field.getName());

        node.getSql().setSchema(parent.getSql().getSchema());
        // The node's own side is the table holding the key column: the root's table under the
        // root, otherwise the table the parent relation joined.
        if( parent.isRoot() ) {
            node.getSql().setTableName(parent.getSql().getTableName());
            node.getSql().setTableNum(parent.getSql().getTableNum());
            node.getSql().setAlias(parent.getSql().getAlias());
        }else {
            node.getSql().setTableName(parent.getSql().getForeignTableName());
            node.getSql().setTableNum(parent.getSql().getForeignTableNum());
            node.getSql().setAlias(parent.getSql().getForeignAlias());
        }
        // The column comes from the annotation as is, with no fallback to the field name.
        node.getSql().setColumnName(fkAnnotation.column());
        node.getSql().setForeingSchemaName(SfReflection.getSchemaName((Class<? extends SfEntity>)field.getType()));
        node.getSql().setForeignTableName( fkAnnotation.foreigntable() );
        // Example: root "orders" (alias orders0, counter 1) with field customer, @Foreign column
        // "cust_id" and foreigntable "customers". This node keeps orders, 0 and orders0 with
        // column cust_id, gets foreign number 1 and alias "customers1", and the counter moves to
        // 2.
        node.getSql().setForeignTableNum(nextTableNum);
        node.getSql().setForeignAlias(alias(node.getSql().getForeignTableName()));
        node.getSql().setForeignColumnKey(fkAnnotation.foreignkey());
        node.getSql().setJoin(fkAnnotation.type());
        node.setTagEL( parent, field.getName() );
        return node;        
    }

    
    private SfNode manyToOneToNode(Field field, SfNode parent) {
        ManyToOne fkAnnotation = field.getAnnotation(ManyToOne.class);
        if (fkAnnotation == null) {
            return null;
        }
        SfNode node = new SfNode();
        node.getProperties().setClase(field.getType());
        node.getProperties().setForeingkey(true);
        node.getProperties().setManyToOne(true);
        node.getProperties().setAttribName(field.getName());

        node.getSql().setSchema(parent.getSql().getSchema());
        node.getSql().setTableName(parent.getSql().getTableName());
        node.getSql().setTableNum(parent.getSql().getTableNum());
        SfConfig.getInstance().println(SfConfig.LOG_REGISTRY, parent.getSql().getAlias() + " " +parent.getSql().getForeignAlias() );
        // Uses the parent's foreign alias when it is non-empty, as on any relation node built
        // here, since alias() always appends a number; otherwise it uses the parent's own alias.
        String alias = ( parent.getSql().getForeignAlias().isEmpty() ) ? parent.getSql().getAlias() : parent.getSql().getForeignAlias() ; 
        node.getSql().setAlias( alias ); 
        // With no explicit column the key column is the field name plus "_id", e.g. field customer
        // gives "customer_id".
        node.getSql().setColumnName(fkAnnotation.column().isEmpty() ? field.getName() + "_id" : fkAnnotation.column());
        node.getSql().setForeingSchemaName(SfReflection.getSchemaName((Class<? extends SfEntity>)field.getType()));
        // The related table and its key column are read from the field's class through
        // SfReflection, not from this annotation.
        node.getSql().setForeignTableName( SfReflection.getTableName((Class<? extends SfEntity>) field.getType()) );
        node.getSql().setForeignTableNum(nextTableNum);
        node.getSql().setForeignAlias(alias(node.getSql().getForeignTableName()));
        node.getSql().setForeignColumnKey(SfReflection.getPrimaryKey((Class<? extends SfEntity>) field.getType()));
        // The join type is always LEFT here.
        node.getSql().setJoin(ForeignType.LEFT);
        node.setTagEL( parent, field.getName() );
        return node;
    }
    
    private SfNode oneToOneToNode(Field field, SfNode parent) {
        OneToOne fkAnnotation = field.getAnnotation(OneToOne.class);
        if (fkAnnotation == null) {
            return null;
        }
        SfNode node = new SfNode();
        node.getProperties().setClase(field.getType());
        node.getProperties().setForeingkey(true);
        node.getProperties().setOneToOne(true);
        node.getProperties().setAttribName(field.getName());

        node.getSql().setSchema(parent.getSql().getSchema());
        node.getSql().setTableName(parent.getSql().getTableName());
        node.getSql().setTableNum(parent.getSql().getTableNum());
        // The local side is always the parent's own table, number and alias, even under a relation
        // node.
        node.getSql().setAlias(parent.getSql().getAlias());
        node.getSql().setForeingSchemaName(SfReflection.getSchemaName((Class<? extends SfEntity>)field.getType()));
        // No local column is recorded; only the related table's key column from the annotation is
        // kept.
        node.getSql().setColumnName( "" );
        node.getSql().setForeignTableName( SfReflection.getTableName((Class<? extends SfEntity>) field.getType()) );
        node.getSql().setForeignTableNum(nextTableNum);
        node.getSql().setForeignAlias(alias(node.getSql().getForeignTableName()));
        node.getSql().setForeignColumnKey(fkAnnotation.foreignkey());
        node.getSql().setJoin(ForeignType.LEFT);
        node.setTagEL( parent, field.getName() );
        return node;
    }    
      

    /**
     * Post-increments, so callers must store nextTableNum as the table number before calling; with
     * the counter at 2, "items" yields "items2" and leaves 3.
     */
    private String alias(String tablename) {
        return tablename+(nextTableNum++);
    }

    
    
    public SfNode getParent( Class<? extends SfEntity> e ) {
        return  entities.get(e);
    }
    
    /**
     * Depth-first search: checks parent's direct children first, then descends into children that
     * have children, in insertion order, and returns the first hit. The key is lower-cased but not
     * trimmed, while addChild trims stored keys. Example: find("Customers1.Name", root) misses
     * among the root's "orders0." keys and finds the name column under the customer relation.
     */
    public SfNode find( String key, SfNode parent ) {
        SfNode child;
        if( parent == null ) return null;
        child = parent.getChilds().get(key.toLowerCase());
        if( child != null ) return child;
        for( Map.Entry<String,SfNode> entry: parent.getChilds().entrySet() ) {
            if( entry.getValue().hasChilds() ) {
                 child = this.find(key, entry.getValue());
                 if( child != null ) return child;
            }
        }
        return null;
    }

    
    /**
     * Checks only direct children and does not lower-case the key, so the caller must pass it as
     * addChild stores it, e.g. "orders0.cust_id".
     */
    public SfNode findChild( String key, SfNode parent ) {
        if( parent == null ) return null;
        return parent.getChilds().get(key);
    }
    
    /**
     * Returns the map itself, so changes through it affect this registry.
     */
    public Map<Class<? extends SfEntity>, SfNode> getEntities() {
        return this.entities;
    }
    
    
    /**
     * Returns the map itself, so changes through it affect aliases().
     */
    public Map<String,String> getTagsEL_aliases() {
        return this.tagsEL_aliases;
    }
}
