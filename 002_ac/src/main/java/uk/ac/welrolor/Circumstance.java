package uk.ac.welrolor;

import java.io.Serializable;

import uk.ac.db.DAOFactory;
import uk.ac.db.DBException;

public class Circumstance implements Serializable {

	private Integer id;
	private Integer staffId;
	private String text;
	private boolean rae;

	/**
	 * Default constructor.
	 */
	public Circumstance() {
	}

	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * Sets the id.
	 * 
	 * @param id
	 *            the id.
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getStaffId() {
		return staffId;
	}

	public void setStaffId(Integer staffId) {
		this.staffId = staffId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isRae() {
		return rae;
	}

	public void setRae(boolean rae) {
		this.rae = rae;
	}

	/**
	 * Saves this circumstance through the DAO and takes the generated key as its id. A DAO result
	 * of -1 counts as failure: DBException is thrown and id keeps its old value.
	 */
	public Integer insert() throws DBException {
		int insertId = DAOFactory.getCircumstanceDAO().insert(this);
		if (insertId == -1) {
			throw new DBException("Could not insert circumstance");
		}
		id = new Integer(insertId);
		return id;
	}

	public void update() throws DBException {
		DAOFactory.getCircumstanceDAO().update(this);
	}

	public void delete() throws DBException {
		// Deletes by id alone. The other fields play no part, and id stays null until insert
		// succeeds or setId is called.
		DAOFactory.getCircumstanceDAO().delete(id);
	}

	/**
	 * Returns a string representation of the object.
	 * 
	 * @return a string representation of the object.
	 */
	public String toString() {
		return "Circumstance{" + "id=" + id + ", staffId=" + staffId + ", text='" + text + "'" + ", rae=" + rae + "}";
	}
}
