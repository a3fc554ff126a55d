/*
 * Bundles an item with one metadata type and an array of metadata values. All three are set only
 * in the constructor and read through getters.
 */
package uk.ac.beldelix;

import java.io.Serializable;

import uk.ac.welrolor.Item;
import uk.ac.welrolor.Metadata;
import uk.ac.welrolor.MetadataType;

public class ItemMetadataBean implements Serializable {

    private Item item;

    private Metadata[] metadatas;

    private MetadataType metadataType;

    public ItemMetadataBean(Item item, MetadataType metadataType, Metadata[] metadatas) {
        this.item = item;
        // The array is stored as given, so getMetadatas returns the caller's own array.
        this.metadatas = metadatas;
        this.metadataType = metadataType;
    }

    public Item getItem() {
        return item;
    }

    public Metadata[] getMetadatas() {
        return metadatas;
    }

    public MetadataType getMetadataType() {
        return metadataType;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        // Describes only the metadata type, as {element qualifier id parentId}, and needs
        // metadataType to be non-null.
        buf.append("{").append(metadataType.getElement()).append(" ");
        buf.append(metadataType.getQualifier()).append(" ");
        buf.append(metadataType.getId()).append(" ");
        buf.append(metadataType.getParentId()).append("}");

        return buf.toString();
    }

}
