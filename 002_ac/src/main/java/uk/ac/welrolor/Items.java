/*
 * Keeps an in-memory list of all items loaded from the item DAO and a map from title text to item
 * id. Inserts, updates and deletes go to the DAO first and then adjust those two caches. The list
 * is read lazily through getAll, and both lookups go through it first, so a null cache only means
 * the next read reloads it. Metadata changes clear the title map directly through its
 * package-visible field, and getTitles rebuilds the map from the item list and the repository's
 * "title" metadata type.
 */
package uk.ac.welrolor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.ac.db.DAOFactory;
import uk.ac.db.DBException;

public class Items implements Serializable {

    /**
     * Null means not loaded; getAll fills it from the DAO on first use after construction or a
     * reset.
     */
    private List cache;
    /**
     * Maps each title value to the id of the item bearing it; null or empty makes getTitles
     * rebuild it.
     */
    Map titles = new HashMap();

    public Items() throws DBException {
        cache = getAll();
    }

    public Integer insert(Item item) throws DBException, Exception {
        int id = DAOFactory.getItemDAO().insert(item);
        // The DAO reports a failed insert as -1 rather than throwing, so this turns it into a
        // DBException.
        if (id == -1) {
            throw new DBException("Could not insert item");
        } else {
            item.setId(new Integer(id));
            // cache may have been reset; it is reloaded on next access
            if (cache != null) {
                cache.add(item);
            }
            return item.getId();
        }
    }

    public void update(Item item) throws DBException, Exception {
        DAOFactory.getItemDAO().update(item);
        resetCache();
    }

    public void delete(Item item) throws DBException, Exception {
        DAOFactory.getItemDAO().delete(item.getId());
        if (cache != null) {
            // List.remove matches with Item.equals; the title map is dropped because the deleted
            // item's titles may be in it.
            cache.remove(item);
        }
        titles = null;
    }

    public void deleteAll() throws DBException, Exception {
        DAOFactory.getItemDAO().delete();
        resetCache();
    }

    public List getAll() throws DBException {
        if (cache == null) {
            cache = DAOFactory.getItemDAO().select();
        }
        return cache;
    }

    public Item find(Integer id) throws DBException {
        getAll();
        Iterator i = cache.iterator();
        while (i.hasNext()) {
            Item item = (Item) i.next();
            // Comparing int values lets two distinct Integer objects with the same number match; a
            // null id argument or item id throws NullPointerException.
            if (item.getId().intValue() == id.intValue()) {
                return item;
            }
        }
        return null;
    }

    public List find(String element, String value) throws Exception {
        if (cache == null) {
            cache = getAll();
        }
        List foundItems = new ArrayList();
        Iterator i = cache.iterator();
        Item item;
        while (i.hasNext()) {
            item = (Item) i.next();
            List types = item.getMetadataList().getValues(element);
            // An exact, case-sensitive match against any of the item's values for that type.
            if (types.contains(value)) {
                foundItems.add(item);
            }
        }
        return foundItems;
    }
    public Map getTitles() throws Exception {
        if (titles == null || titles.isEmpty()) {
            if (titles == null) {
                titles = new HashMap();
            }
            List items = getAll();
            MetadataType mdt = Repository.getInstance().getMetadataTypes().findType("title");
            if (mdt == null) {
                throw new Exception("No metadata type could be found matching title");
            }
            Iterator i = items.iterator();
            Metadata[] titleList;
            while (i.hasNext()) {
                Item item = (Item) i.next();
                titleList = item.getMetadataList().getMetadata(mdt.getId());
                for (int j = 0; j < titleList.length; j++) {
                    Metadata md = titleList[j];   //todo: support different title types
                    // When two items share a title, the later one in list order overwrites the
                    // earlier entry, so if both are titled X, X maps to the second item's id.
                    titles.put(md.getValue(), item.getId());
                }
            }
        }
        return titles;
    }

    public void resetCache() {
        cache = null;
        titles = null;
    }

}
