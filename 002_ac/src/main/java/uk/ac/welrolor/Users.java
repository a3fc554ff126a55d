/*
 * Keeps the application's users in a lazily loaded list and writes changes through the user DAO.
 * The constructor loads the list immediately. Each write (insert, update, delete, deleteAll)
 * clears the cache after its DAO call, so the next read reloads from the database. The find
 * methods scan the cached list in order and return the first match or null.
 */
package uk.ac.welrolor;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import uk.ac.db.DAOFactory;
import uk.ac.db.DBException;

/**
 * This is the container object for the application users.
 *
 */
public class Users implements Serializable {


    private List cache;

    public Users() throws DBException {
        cache = getAll();
    }

    /**
     * The DAO's result becomes the id as returned, and roles are written only after setId, because
     * insertUserRoles receives the user carrying its new id.
     */
    public Integer insert(User user) throws DBException {
        int result = DAOFactory.getUserDAO().insert(user);
        user.setId(new Integer(result));
        DAOFactory.getUserDAO().insertUserRoles(user);
        resetCache();
        return user.getId();
    }

    public void update(User user) throws DBException {
        DAOFactory.getUserDAO().update(user);
        // Roles are replaced by deleting all of the user's existing role rows and then inserting
        // the current ones.
        DAOFactory.getUserDAO().deleteUserRoles(user);
        DAOFactory.getUserDAO().insertUserRoles(user);
        resetCache();
    }

    public void delete(User user) throws DBException {
        DAOFactory.getUserDAO().delete(user.getId());
        resetCache();
    }

    public void deleteAll() throws DBException {
        DAOFactory.getUserDAO().delete();
        resetCache();
    }

    public List getAll() throws DBException {
        if (cache == null)
            cache = DAOFactory.getUserDAO().select();
        return cache;
    }

    public User find(Integer id) throws DBException {
        List users = getAll();
        for (Iterator iterator = users.iterator(); iterator.hasNext();) {
            User user = (User) iterator.next();
            // Both sides are unboxed, so a null id argument throws NullPointerException.
            if (user.getId().intValue() == id.intValue()) {
                return user;
            }
        }
        return null;
    }

   public User findByUsersNo(Integer staffNo) throws DBException {
        List users = getAll();
        for (Iterator iterator = users.iterator(); iterator.hasNext();) {
            User user = (User) iterator.next();
            // A cached user with a null staff number throws NullPointerException here once the
            // scan reaches it.
            if (user.getStaffNo().intValue() == staffNo.intValue()) {
                return user;
            }
        }
        return null;
    }

    public User find(String uun) throws DBException {
        List users = getAll();
        for (Iterator iterator = users.iterator(); iterator.hasNext();) {
            User user = (User) iterator.next();
            // The comparison is exact and case-sensitive.
            if (user.getUun().equals(uun)) {
                return user;
            }
        }
        return null;
    }

    public void resetCache() {
        this.cache = null;
    }


}
