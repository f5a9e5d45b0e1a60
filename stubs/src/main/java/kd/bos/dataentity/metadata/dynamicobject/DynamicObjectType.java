// Stand-in of the host platform's API: not part of the product.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * A named type with an ordered list of properties.
 */
public class DynamicObjectType implements Cloneable {
    private String name;
    private String alias;
    private DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        IDataEntityProperty p = properties.get(name);
        return p instanceof DynamicProperty ? (DynamicProperty) p : null;
    }

    public IDataEntityProperty findProperty(String name) {
        return properties.get(name);
    }

    public void addProperty(IDataEntityProperty property) {
        if (property instanceof DynamicProperty) {
            ((DynamicProperty) property).setOrdinal(properties.size());
        }
        properties.add(property);
    }

    /**
     * Renumbers the ordinals of this type and of its entries' item types, after properties were
     * removed or added directly on the lists.
     */
    protected void renumberProperties() {
        for (int i = 0; i < properties.size(); i++) {
            IDataEntityProperty p = properties.get(i);
            if (p instanceof DynamicProperty) {
                ((DynamicProperty) p).setOrdinal(i);
            }
            if (p instanceof DynamicCollectionProperty) {
                DynamicObjectType item = ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType();
                if (item != null) {
                    item.renumberProperties();
                }
            }
        }
    }

    public DynamicProperty getPrimaryKey() {
        for (IDataEntityProperty p : properties) {
            if (p instanceof DynamicProperty && ((DynamicProperty) p).isPrimaryKey()) {
                return (DynamicProperty) p;
            }
        }
        return null;
    }

    /**
     * Copies the type with its own property list (and copies of its properties), so changes on
     * the copy leave this type untouched.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicObjectType copy = (DynamicObjectType) super.clone();
        copy.properties = new DataEntityPropertyCollection();
        for (IDataEntityProperty p : properties) {
            if (p instanceof DynamicProperty) {
                DynamicProperty pc = (DynamicProperty) ((DynamicProperty) p).clone();
                if (pc instanceof DynamicCollectionProperty) {
                    DynamicCollectionProperty cp = (DynamicCollectionProperty) pc;
                    DynamicObjectType item = cp.getDynamicCollectionItemPropertyType();
                    if (item != null) {
                        cp.setItemType((DynamicObjectType) item.clone());
                    }
                }
                copy.properties.add(pc);
            } else {
                copy.properties.add(p);
            }
        }
        return copy;
    }

    @Override
    public String toString() {
        return name;
    }
}
