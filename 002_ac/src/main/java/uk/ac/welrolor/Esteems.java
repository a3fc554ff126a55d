/*
 * Caches every esteem record read through the esteem DAO and filters them in memory, by id or by
 * staff member and rae flag. Each write goes straight to the DAO and then drops the cache, so the
 * next read reloads the full list.
 */
package uk.ac.welrolor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.ac.db.DAOFactory;
import uk.ac.db.DBException;

public class Esteems implements Serializable {

    /**
     * Null until first loaded and again after each write.
     */
    private List cache;

    public Esteems() throws DBException {
        cache = getAll();
    }

    public Integer insert(Esteem esteem) throws DBException {
        int insertId = DAOFactory.getEsteemDAO().insert(esteem);
        esteem.setId(new Integer(insertId));
        resetCache();
        return esteem.getId();
    }

    /**
     * Updates an esteem.
     * 
     * @param esteem
     * @throws DBException
     */
    public void update(Esteem esteem) throws DBException {
        DAOFactory.getEsteemDAO().update(esteem);
        resetCache();
    }

    public void delete(Esteem esteem) throws DBException {
        DAOFactory.getEsteemDAO().delete(esteem.getId());
        resetCache();
    }

    public void deleteAll() throws DBException {
        DAOFactory.getEsteemDAO().delete();
        resetCache();
    }

    /**
     * Returns the cached list itself, not a copy, so a caller that changes it changes the cache.
     */
    public List getAll() throws DBException {
        if (cache == null) {
            cache = DAOFactory.getEsteemDAO().select();
        }
        return cache;
    }

    public Esteem find(Integer id) throws DBException {
        // Called only to make sure the cache is loaded before the loop reads the field directly.
        getAll();
        for (Iterator i = cache.iterator(); i.hasNext();) {
            Esteem esteem = (Esteem)i.next();
            if (esteem.getId().equals(id)) {
                return esteem;
            }
        }
        return null;
    }

    /**
     * Both the staff id and the rae flag must match; staff ids are compared with equals, so a null
     * staffId matches no esteem that has a staff id.
     */
    public List findByStaff(Integer staffId, boolean rae) throws DBException {
        getAll();
        List esteems = new ArrayList();
        for (Iterator i = cache.iterator(); i.hasNext();) {
            Esteem esteem = (Esteem)i.next();
            if (esteem.getStaffId().equals(staffId) && esteem.isRae() == rae) {
                esteems.add(esteem);
            }
        }
        return esteems;
    }
    
    public void resetCache() {
        cache = null;
    }

}
