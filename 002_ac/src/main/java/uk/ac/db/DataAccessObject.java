package uk.ac.db;

/**
 * 
 * Interface for a data access object
 * 
 */
interface DataAccessObject {

}
