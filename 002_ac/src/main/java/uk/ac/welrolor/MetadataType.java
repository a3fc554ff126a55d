/*
 * Describes a metadata type as an element with an optional qualifier, plus a display name, a
 * comment and an optional regular expression for validating values. Types form a tree that is
 * worked out in memory. getChildren scans all types from the repository, stamps each match with
 * this type's id and depth, recurses into it and caches the flattened result until resetChildren.
 * getParents and getParent follow those parentId values back up through the repository, so they
 * see only links that a getChildren call or a setter has set.
 */
package uk.ac.welrolor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class MetadataType implements Comparable, Serializable {
    private Integer id;
    private String element;
    private String qualifier;
    private String comment;
    private Integer parentId;
    /**
     * Depth below a root, starting at 0; getChildren sets each descendant to its parent's value
     * plus one.
     */
    private int hierarchy = 0;
    private String displayName;
    private String regEx;

    private List children;

    private static Logger logger = Logger.getLogger(MetadataType.class);

    public MetadataType() {
    }

    public MetadataType(Integer id, String element, String qualifier, String comment, String displayName, String regEx) {
        this.id = id;
        this.element = element;
        this.qualifier = qualifier;
        this.comment = comment;
        this.displayName = displayName;
        this.regEx = regEx;
    }

    public MetadataType(String element, String comment) {
        this.element = element;
        this.comment = comment;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getQualifier() {
        return this.qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    public String getElement() {
        return this.element;
    }

    public void setElement(String element) {
        this.element = element;
    }

    public String getName() {
        // A non-empty qualifier is appended after a dot: element contributor with qualifier author
        // gives contributor.author, and a null or empty qualifier gives just contributor.
        return this.element + ((qualifier != null && qualifier.length() > 0) ? ("." + this.qualifier) : "");
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getParentId() {
        return this.parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setHierarchy(int hierarchy) {
        this.hierarchy = hierarchy;
    }

    public int getHierarchy() {
        return hierarchy;
    }

    public String getRegEx() {
        return this.regEx;
    }

    public void setRegEx(String regEx) {
        this.regEx = regEx;
    }

    public boolean validate(String value) {
        if (this.regEx != null && this.regEx.length() > 0) {
            // String.matches requires the whole value to match, so a pattern of four digits
            // accepts 1234 but not 1234a; a null value throws NullPointerException.
            return value.matches(this.regEx);
        }
        // With no pattern, or an empty one, every value is accepted.
        return true;
    }

    public List getChildren() throws Exception {
        if (children == null) {
            children = new ArrayList();
            List fullList = new ArrayList();
            // The new list holds the same MetadataType objects getAll returned, so the parentId
            // and hierarchy writes below change those objects.
            fullList.addAll(Repository.getInstance().getMetadataTypes().getAll());

            MetadataType mt;
            for (Iterator iterator = fullList.iterator(); iterator.hasNext();) {
                mt = (MetadataType) iterator.next();
                // direct children of this type
                if ((!this.equals(mt) && mt.element.equals(this.element) && (this.qualifier == null || this.qualifier.length() == 0)) || mt.element.equals(this.qualifier)) {
                    mt.parentId = this.id;
                    mt.hierarchy = this.hierarchy + 1;
                    children.add(mt);
                    // Each child's descendants follow it directly, so the list is depth-first,
                    // with each hierarchy one more than its parent's.
                    children.addAll(mt.getChildren());  //recursive call to get all grand-children
                }
            }
        }
        return children;
    }

    public void resetChildren() {
        children = null;
    }

    public List getParents() throws Exception {
        List parents = new ArrayList();
        if (this.parentId != null) {
            MetadataType parent = Repository.getInstance().getMetadataTypes().findType(this.parentId);
            parents.add(parent);
            // Nearest ancestor first; a parentId with no matching type yields null here, and the
            // recursive call then throws.
            parents.addAll(parent.getParents());  //recursive call to get all ancestors
        }
        return parents;
    }

    public MetadataType getParent() throws Exception {
        if (this.parentId != null) {
            return Repository.getInstance().getMetadataTypes().findType(this.parentId);
        }
        return null;
    }

    public int compareTo(Object o) {
        MetadataType mt = (MetadataType) o;
        // Orders by full name, so types with the same element sort together, with contributor
        // before contributor.author.
        return this.getName().compareTo(mt.getName());
    }

    public String toString() {
        return "MetadataType{" +
                "regEx='" + regEx + '\'' +
                ", displayName='" + displayName + '\'' +
                ", hierarchy=" + hierarchy +
                ", parentId=" + parentId +
                ", comment='" + comment + '\'' +
                ", qualifier='" + qualifier + '\'' +
                ", element='" + element + '\'' +
                ", id=" + id +
                '}';
    }
}
