package uk.ac.welrolor;

import java.io.Serializable;

/**
 * Represents the many-to-many relationship between a StaffMember and an Item.
 * The relationship has other attributes:-
 * rae = true if the staff item is ticked for the current RAE.
 * number is used to order the staff items.
 * statement is a free text description attached to the staff item.
 */

public class StaffItem implements Comparable, Serializable {

    /**
     * id is null when the object comes from the five-argument constructor and stays null until
     * setId is called.
     */
    private Integer id;
    private Integer staffId;
    private Integer itemId;
    private Integer number;
    private boolean rae;
    private String statement;

    /**
     * This constructor is used when the caller doesn't know
     * what the PK is
     * @param staffId
     * @param itemId
     * @param number
     * @param rae
     * @param statement
     */
    public StaffItem(Integer staffId, Integer itemId, Integer number,
                     boolean rae, String statement) {
        this.staffId = staffId;
        this.itemId = itemId;
        this.number = number;
        this.rae = rae;
        this.statement = statement;
    }

    public StaffItem(Integer id, Integer staffId, Integer itemId, Integer number,
                     boolean rae, String statement) {
        this.id = id;
        this.rae = rae;
        this.number = number;
        this.itemId = itemId;
        this.staffId = staffId;
        this.statement = statement;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getItemId() {
        return itemId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    /**
     * Looks up itemId in the Repository on every call, so the result reflects the Repository at
     * that moment rather than a stored reference.
     */
    public Item getItem() throws Exception {
        return Repository.getInstance().getItems().find(itemId);
    }    

    public Integer getStaffId() {
        return staffId;
    }

    public void setStaffId(Integer staffId) {
        this.staffId = staffId;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public boolean isRae() {
        return rae;
    }

    public void setRae(boolean rae) {
        this.rae = rae;
    }

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    /**
     * Defines a comparison of one StaffItem to another based on
     * the Number of  StaffItem.
     * @param o
     *
     * @return
     */
    public int compareTo(Object o) {
        // Throws ClassCastException for a non-StaffItem and NullPointerException if either number
        // is null. Two distinct items with the same number compare as 0. Collections.sort is
        // stable, so they keep their list order.
        StaffItem si = (StaffItem) o;
        return number.compareTo(si.number);
    }

    /**
     * A String representation of the object. Useful for writing to a log file
     * etc.
     * @return
     */
    public String toString() {
        // A null statement prints as 'null' inside the quotes.
        return "StaffItem{" + "id=" + id + ", staffId=" + staffId +
                ", itemId=" + itemId + ", number=" + number +
                ", rae=" + rae + ", statement='" + statement + '\'' + '}';    }
}
