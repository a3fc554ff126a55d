package uk.ac.db;

/**
 * Interface for DAOs where Objects can be inserted, updated and deleted.
 */
public interface DAO {
    /**
     * Method inserting object passed to it.
     * 
     * @param objectToInsert
     *            Object to insert.
     * @return Returns the newly created record's id.
     * @throws DBException
     *             Throws exception when there is a problem serving this request.
     */
    public int insert(Object objectToInsert) throws DBException;

    /**
     * Method deleting object from database.
     * 
     * @param id
     *            id of the object to delete.
     * @throws DBException
     *             Throws exception when there is a problem serving this request.
     */
    public void delete(Integer id) throws DBException;
    
    

    /**
     * Method deleting all rows.
     * 
     * @throws DBException
     *             Throws exception when there is a problem serving this request.
     */
    public void delete() throws DBException;

    /**
     * Method updating the database with the parameter passed in.
     * 
     * @param objectToUpdate
     *            Object to update.
     * @throws DBException
     *             Throws exception when there is a problem serving this request.
     */
    public void update(Object objectToUpdate) throws DBException;
}
