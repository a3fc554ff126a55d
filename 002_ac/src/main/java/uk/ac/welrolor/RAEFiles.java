package uk.ac.welrolor;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.ac.db.DAOFactory;
import uk.ac.db.DBException;

/**
 * Repository of all files attached to RAE items.
 */
public class RAEFiles implements Serializable {
    /**
     * Null means stale. The next getAll reloads every file row from the database.
     */
    private List cache;

    /**
     * Constructor.
     *
     * @throws DBException   Database error
     */
    public RAEFiles() throws DBException {
        cache = this.getAll();
    }

    /**
     * Insert a new file.
     *
     * @param file  File
     *
     * @return Integer  Id of newly inserted file
     *
     * @throws DBException   Database error
     * @throws Exception     Exception
     */
    public Integer insert(RAEFile file) throws DBException, Exception {
        int id = DAOFactory.getRAEFileDAO().insert(file);
        // A result of -1 from the DAO means the insert failed. The file then gets no id and the
        // cache is left unchanged.
        if (id == -1) {
            throw new DBException("Could not insert file");
        }
        file.setId(new Integer(id));
        // Appends to a loaded cache instead of dropping it. If the cache is already null it stays
        // null, and the next read picks up the new row.
        if (cache != null) {
            cache.add(file);
        }
        return file.getId();
    }

    /**
     * Update values of an existing file.
     *
     * @param file  File
     *
     * @throws DBException   Database error
     * @throws Exception     Exception
     */
    public void update(RAEFile file) throws DBException, Exception {
        DAOFactory.getRAEFileDAO().update(file);
        resetCache();
    }

    /**
     * Delete a file from repository, delete its location from filestore
     * as well.
     *
     * @param file  File
     *
     * @throws DBException   Database error
     * @throws Exception     Exception
     */
    public void delete(RAEFile file) throws DBException, Exception {
        // The path is read before the row is deleted.
        String filename = file.getFile();
        // The row is deleted first, so the file on disk is removed only if the database delete
        // returns normally.
        DAOFactory.getRAEFileDAO().delete(file.getId());
        if (cache != null) {
            // RAEFile does not override equals, so the cache is dropped and the next read reloads
            // it without the deleted row, whichever copy was passed in.
            resetCache();
        }
        File raeFile = new File(filename);
        if (raeFile.exists()) {
            // The boolean result of delete is ignored, so a file that cannot be removed stays on
            // disk with no error.
            raeFile.delete();
        }
    }

    /**
     * Delete all files from repository.
     *
     * @throws DBException   Database error
     * @throws Exception     Exception
     */
    public void deleteAll() throws DBException, Exception {
        DAOFactory.getRAEFileDAO().delete();
        resetCache();
    }

    /**
     * Retrieve all files in repository.
     *
     * @return List  Files
     *
     * @throws DBException   Database error
     */
    public List getAll() throws DBException {
        if (cache == null) {
            cache = DAOFactory.getRAEFileDAO().select();
        }
        return cache;
    }

    /**
     * Retrieve a file by Id.
     *
     * @param id    File Id
     *
     * @return RAEFile   File
     *
     * @throws DBException  Database error
     */
    public RAEFile find(Integer id) throws DBException {
        getAll();
        Iterator it = cache.iterator();
        while (it.hasNext()) {
            RAEFile raeFile = (RAEFile) it.next();
            if (raeFile.getId().intValue() == id.intValue()) {
                return raeFile;
            }
        }
        return null;
    }

    /**
     * Retrieve all files for an item Id.
     *
     * @param itemId    Item Id
     *
     * @return List  Files
     *
     * @throws DBException   Database error
     */
    public List findForItem(Integer itemId) throws DBException {
        getAll();
        List list = new ArrayList();
        Iterator it = cache.iterator();
        while (it.hasNext()) {
            RAEFile raeFile = (RAEFile) it.next();
            // Compares int values. A cached file with a null item id throws NullPointerException.
            if (raeFile.getItemId().intValue() == itemId.intValue()) {
                list.add(raeFile);
            }
        }
        return list;
    }


    /**
     * Reset cache.
     */
    public void resetCache() {
        cache = null;
    }
}
