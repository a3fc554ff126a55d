/*
 * An ArrayList of Metadata objects for one item, with lookups that filter the elements by metadata
 * type. A new list gets a time-based id, and setItemId later replaces it with the item id and
 * clears the dSpace flag. The string and list lookups resolve each element's type through the
 * repository and compare it with the type found by id or name. getMetadata compares raw type ids
 * without the repository.
 */
package uk.ac.welrolor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Specialised implementation of ArrayList to cater for searching, etc
 */

public class MetadataList extends ArrayList implements Serializable {
    public Integer id;  // set in class constructor, or by setItemId
    public boolean dSpace = true;  // set to false once an item id is assigned
    public Integer itemId; // the item this list belongs to, if assigned

    public MetadataList() {
        setId();
    }

    public Integer getId() {
        return id;
    }

    public String getIdAsString() {
        // Concatenating with the empty string renders a null id as "null" instead of throwing.
        return "" + id;
    }

    public void setId() {
        Date date = new Date();
        // Date.getTime is a long millisecond count and intValue keeps only its low 32 bits, so
        // 4294967301 becomes 5; the id can be negative, and lists made in the same millisecond
        // share it.
        id = new Integer(new Long(date.getTime()).intValue());
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
        // From here on the item id also serves as the list id.
        this.id = itemId;
        this.dSpace = false;
    }

    public Integer getItemId() {
        return this.itemId;
    }

    public Item getItem() throws Exception {
        return Repository.getInstance().getItems().find(this.itemId);
    }

    public boolean isDSpace() {
        return dSpace;
    }

    public String getValueAsString(Integer typeId) throws Exception {
        List values = new ArrayList();
        MetadataTypes mts = Repository.getInstance().getMetadataTypes();
        Iterator i = this.iterator();
        Metadata md;
        while (i.hasNext()) {
            md = (Metadata) i.next();
            // MetadataType defines no equals, so this is an identity check and relies on getType
            // and findType returning the same repository instance.
            if (md.getType().equals(mts.findType(typeId))) {
                values.add(md.getValue());
            }
        }
        StringBuffer sb = new StringBuffer();
        int counter = 1;
        for (Iterator it = values.iterator(); it.hasNext();) {
            String s = (String) it.next();
            sb.append(s);
            // Joins with a comma and space between entries only: for A, B, C, counter 1 and 2 are
            // below 3 so separators follow A and B, and counter 3 adds none, giving "A, B, C"; no
            // matches give an empty string.
            if (counter++ < values.size()) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    public String getValueAsString(String typeName) throws Exception {
            List values = new ArrayList();
        MetadataTypes mts = Repository.getInstance().getMetadataTypes();
        Iterator i = this.iterator();
        Metadata md;
        while (i.hasNext()) {
            md = (Metadata) i.next();
            // Works the same way as the id variant, except that the type is found by name.
            if (md.getType().equals(mts.findType(typeName))) {
                values.add(md.getValue());
            }
        }
        StringBuffer sb = new StringBuffer();
        int counter = 1;
        for (Iterator it = values.iterator(); it.hasNext();) {
            String s = (String) it.next();
            sb.append(s);
            if (counter++ < values.size()) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    public String getFirstValueAsString(String typeName) throws Exception {
        MetadataTypes mts = Repository.getInstance().getMetadataTypes();
        Iterator i = this.iterator();
        Metadata md;
        while (i.hasNext()) {
            md = (Metadata) i.next();
            if (md.getType().equals(mts.findType(typeName))) {
                return md.getValue();
            }
        }
        // Returns an empty string, not null, when no element has the type.
        return "";
    }

    public List getValues(String typeName) throws Exception {
        List values = new ArrayList();
        MetadataTypes mts = Repository.getInstance().getMetadataTypes();
        Iterator i = this.iterator();
        Metadata md;
        while (i.hasNext()) {
            md = (Metadata) i.next();
            if (md.getType().equals(mts.findType(typeName))) {
                // Keeps duplicates and list order; Items.find(String, String) tests membership in
                // this result.
                values.add(md.getValue());
            }
        }
        return values;
    }

    public Metadata[] getMetadata(Integer typeId) throws Exception {
        List foundMD = new ArrayList();
        for (Iterator iterator = this.iterator(); iterator.hasNext();) {
            Metadata md = (Metadata) iterator.next();
            // A null typeId argument matches nothing, while an element whose own typeId is null
            // throws NullPointerException.
            if (md.getTypeId().equals(typeId)) {
                foundMD.add(md);
            }
        }
        // Passing a correctly sized Metadata array gives a result of runtime type Metadata[], so
        // the cast succeeds.
        return (Metadata[]) foundMD.toArray(new Metadata[foundMD.size()]);
    }
}
