/*
 * Holds one esteem statement: the staff member it belongs to, its text, two timestamps and a
 * boolean rae flag, with getters and setters for all but the staff id.
 */
package uk.ac.welrolor;

import java.io.Serializable;
import java.util.Date;

/**
 * An esteem statement of a staff member, stored in table esteem.
 */
public class Esteem implements Serializable {

    private Integer id;
    private Integer staffId;
    private String text;
    private Date created;
    private Date lastModified;
    private boolean rae;

    /**
     * Leaves the id and both dates null; setId and the date setters fill them in later.
     */
    public Esteem(Integer staffId, String text, boolean rae) {
        this.staffId = staffId;
        this.text = text;
        this.rae = rae;
    }

    /**
     * Delegates the shared fields to the short constructor, then sets the id and the two dates.
     */
    public Esteem(Integer id, Integer staffId, String text, Date created, Date lastModified, boolean rae) {
        this(staffId, text, rae);
        this.id = id;
        this.created = created;
        this.lastModified = lastModified;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * No setter exists, so the staff id is fixed from construction on.
     */
    public Integer getStaffId() {
        return staffId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isRae() {
        return rae;
    }

    public void setRae(boolean rae) {
        this.rae = rae;
    }
}
