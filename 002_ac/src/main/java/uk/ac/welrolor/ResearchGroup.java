package uk.ac.welrolor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import uk.ac.valsario.StaffNameComparator;

/**
 * Research Group.
 *
 */
public class ResearchGroup implements Serializable, Comparable {

    private Integer id;
    private Integer uoaId;
    private String name;
    private static Logger logger = Logger.getLogger(ResearchGroup.class);

    /**
     * Constructor.
     */
    public ResearchGroup() {
        super();
    }

    /**
     * Constructor, set properties of Research Group.
     */
    public ResearchGroup(Integer id, Integer uoaId, String name) {
        super();
        this.id = id;
        this.name = name;
        this.uoaId = uoaId;
    }

    /**
     * Retrieve Id of Research Group.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Set Id of Research Group.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Retrieve name of Research Group.
     */
    public String getName() {
        return name;
    }

    /**
     * Set name of Research Group.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Retrieve Unit of Assessment Id of Research Group.
     */
    public Integer getUoaId() {
        return uoaId;
    }

    /**
     * Set Unit of Assessment Id of Research Group.
     */
    public void setUoaId(Integer uoaId) {
        this.uoaId = uoaId;
    }

    /**
     * Retrieve Unit of Assessment of Research Group.
     *
     * @return UnitOfAssessment   Unit of assessment
     */
    public UnitOfAssessment getUoa() throws Exception {
        // Goes through the shared repository on every call, which loads it on first use. Returns
        // whatever find gives for this uoaId.
        return Repository.getInstance().getUoas().find(this.uoaId);
    }

    /**
     * Retrieve List of StaffMembers who belong to Research Group.
     *
     * @throws Exception    Exception
     *
     * @return List    Staff
     */
    public List getStaff() throws Exception {
        try {
            List list = Repository.getInstance().getStaff().getAll();
            List result = new ArrayList();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                StaffMember sm = (StaffMember) it.next();
                // Membership is decided by this group's id being in the member's research-group id
                // list. Members with a null list are skipped.
                if (sm.getResearchGroupIds() != null && sm.getResearchGroupIds().contains(this.id)) {
                    result.add(sm);
                }
            }
            // Sorts a new list, so the shared staff cache keeps its own order.
            Collections.sort(result, new StaffNameComparator());
            return result;
        } catch (Exception ex) {
            // Logs the error, then rethrows the same exception so the caller still sees it.
            logger.error("ResearchGroup.getStaff " + ex);
            throw ex;
        }
    }

    /**
     * Compares two Research Groups on Id.
     */
    public int compareTo(Object anotherResearchGroup) {
        ResearchGroup rg = (ResearchGroup) anotherResearchGroup;
        // Orders by id only. A group with no id throws NullPointerException when compared.
        return this.id.compareTo(rg.id);
    }

    /**
     * Print details of Research Group.
     */
    public String toString() {
        return ("ResearchGroup{" +
                "id=" + id +
                ", uoaId=" + uoaId +
                ", name='" + name + "'" +
                "}");
    }

}
