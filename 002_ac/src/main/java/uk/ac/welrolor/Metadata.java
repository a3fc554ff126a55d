/*
 * Holds one metadata value: its text, the type it belongs to, the item that bears it, and its
 * database id once stored. insert, update and delete write through the metadata value DAO. Each
 * then looks up the owning item via the repository, drops that item's metadata list and clears the
 * items' title map, so later reads rebuild from the database. getItem and getType resolve the ids
 * through the repository on every call, and compareTo orders values by type name, then text, then
 * id.
 */
package uk.ac.welrolor;

import java.io.Serializable;

import org.apache.log4j.Logger;

import uk.ac.db.DAOFactory;
import uk.ac.db.DBException;

public class Metadata implements Serializable, Comparable {
    private Integer id;
    private Integer typeId;             //Metadata type - dc.title, etc ...
    private Integer itemId;             //The item that bears this metadata element
    private String value;               //The value attributed to the metadata element
    private Integer valueId;

    private static Logger logger = Logger.getLogger(Metadata.class);

    public Metadata(String value, Integer typeId) {
        // Every constructor and setValue trim the text, so a null value throws
        // NullPointerException and the stored field never carries leading or trailing whitespace.
        this.value = value.trim();
        this.typeId = typeId;
    }

    public Metadata(String value, Integer itemId, Integer typeId) {
        this.value = value.trim();
        this.itemId = itemId;
        this.typeId = typeId;
    }

    public Metadata(Integer id, String value, Integer itemId, Integer typeId, Integer valueId) {
        this.id = id;
        this.value = value.trim();
        this.itemId = itemId;
        this.typeId = typeId;
        this.valueId = valueId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.trim();
    }

    public Integer getItemId() {
        return this.itemId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public Item getItem() throws Exception {
        // Goes through Items.find, which loads the item cache if needed and returns null when no
        // item has this id.
        return Repository.getInstance().getItems().find(this.itemId);
    }

    public MetadataType getType() throws Exception {
        return Repository.getInstance().getMetadataTypes().findType(this.typeId);
    }

    public Integer getTypeId() {
        return this.typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public Integer getValueId() {
        return valueId;
    }

    public void setValueId(Integer valueId) {
        this.valueId = valueId;
    }

    /**
     * The row is written first. Then the owning item's metadata list and the items' title map are
     * dropped so that their next read includes this value. The item is looked up through the
     * repository, so it must exist there.
     */
    public Integer insert() throws DBException, Exception {
        int id = DAOFactory.getMetadataValueDAO().insert(this);
        // The DAO signals a failed insert with -1, which becomes a DBException here before any
        // cache is touched.
        if (id == -1) {
            throw new DBException("Could not insert metadata value");
        } else {
            this.id = new Integer(id);
            Item item = this.getItem();
            item.resetMetadataList();
            Repository.getInstance().getItems().titles = null;
            return this.id;
        }
    }

    public void update() throws DBException, Exception {
        DAOFactory.getMetadataValueDAO().update(this);
        // Same refresh as insert: the item must be found, or the null item throws
        // NullPointerException after the row has already been written.
        Item item = this.getItem();
        item.resetMetadataList();
        Repository.getInstance().getItems().titles = null;
    }

    public void delete() throws DBException, Exception {
        DAOFactory.getMetadataValueDAO().delete(id);
        // itemId is still set on this object after the row is deleted, so the owning item can
        // still be found to refresh.
        Item item = this.getItem();
        item.resetMetadataList();
        Repository.getInstance().getItems().titles = null;
    }

    public static void deleteAll() throws DBException {
        // Removes every stored value through the DAO only; it clears neither any item's metadata
        // list nor the title map.
        DAOFactory.getMetadataValueDAO().delete();
    }

    public int compareTo(Object o) {
        try {
            Metadata md = (Metadata) o;
            // Type order comes from MetadataType.compareTo, which compares element.qualifier
            // names; ties fall to the value text and then the id.
            int retint = this.getType().compareTo(md.getType());
            if (retint == 0) {
                retint = this.value.compareTo(md.value);
            }
            if (retint == 0) {
                // A null id on either side throws here, as does a type that cannot be found above;
                // the catch turns both into 0.
                retint = this.id.compareTo(md.id);
            }
            return retint;
        } catch (Exception e) {
            // A failure is logged and reported as equal, so a sort carries on instead of throwing.
            logger.error("Exception " + e);
            return 0;
        }
    }

    public String toString() {
        return "Metadata{" +
                "valueId=" + valueId +
                ", value='" + value + '\'' +
                ", itemId=" + itemId +
                ", typeId=" + typeId +
                ", id=" + id +
                '}';
    }
}
