/*
 * Carries one publication's metadata list together with its display number, list of other staff,
 * rae and dspace flags and an optional item id. Sorting uses the title-based compareTo. getItem
 * loads the full Item from the repository only when an id is set, and does a new lookup on each
 * call.
 */
package uk.ac.beldelix;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;

import uk.ac.db.DBException;
import uk.ac.welrolor.Item;
import uk.ac.welrolor.MetadataList;
import uk.ac.welrolor.MetadataType;
import uk.ac.welrolor.Repository;

public class PublicationBean implements Serializable, Comparable {

	private MetadataList metadataList;
	private boolean rae;
	private List otherStaff;
	private Integer number;
	private boolean dspace;
	/**
	 * Null means no item is linked, and getItem then returns null without touching the repository.
	 */
	private Integer itemId = null;
	static Logger logger = Logger.getLogger(PublicationBean.class);

	public PublicationBean(MetadataList metadataList, Integer number, List otherStaff, boolean rae, boolean dspace, Integer itemId) {
		this.metadataList = metadataList;
		this.number = number;
		this.otherStaff = otherStaff;
		this.rae = rae;
		this.dspace = dspace;
		this.itemId = itemId;
	}

	public MetadataList getMetadataList() {
		return metadataList;
	}

	public void setMetadataList(MetadataList metadataList) {
		this.metadataList = metadataList;
	}

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public List getOtherStaff() {
		return otherStaff;
	}

	public void setOtherStaff(List otherStaff) {
		this.otherStaff = otherStaff;
	}

	public boolean isRae() {
		return rae;
	}

	public void setRae(boolean rae) {
		this.rae = rae;
	}

	public boolean isDspace() {
		return dspace;
	}

	public void setDspace(boolean dspace) {
		this.dspace = dspace;
	}

	public Integer getItemId() {
		return itemId;
	}

	public void setItemId(Integer itemId) {
		this.itemId = itemId;
	}

	public Item getItem() throws DBException, IOException, Exception {
		if (itemId != null) {
			// Nothing is cached, so each call repeats the repository lookup.
			return Repository.getInstance().getItems().find(itemId);
		} else {
			return null;
		}
	}

	/**
	 * Compares the first title value of each bean with String.compareTo, so case matters and upper
	 * case sorts first. A bean whose title cannot be read, such as a missing title, sorts after
	 * those with titles; two such beans are compared by number, and then both numbers must be non-null.
	 */
	public int compareTo(Object o) {
		PublicationBean pb = (PublicationBean) o;
		String thisTitle = readTitle(this);
		String otherTitle = readTitle(pb);
		if (thisTitle != null && otherTitle != null) {
			return thisTitle.compareTo(otherTitle);
		} else if (thisTitle != null) {
			return -1;
		} else if (otherTitle != null) {
			return 1;
		}
		return getNumber().compareTo(pb.getNumber());

	}

	/**
	 * Returns the first title value, or null when any step throws, for example a null metadata
	 * list or no title entries (an out-of-range index). The failure is logged only at debug level.
	 * The title type is looked up again on each call, twice per comparison.
	 */
	private String readTitle(PublicationBean pb) {
		try {
			MetadataType titleType = Repository.getInstance().getMetadataTypes().findType("title");
			return pb.getMetadataList().getMetadata(titleType.getId())[0].getValue();
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("PublicationBean.compareTo Exception " + e);
			}
			return null;
		}
	}

	/**
	 * Relies on the toString of the metadata list and the other-staff list for those fields.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("PublicationBean{");
		buf.append("metadataList=");
		buf.append(metadataList);
		buf.append(", rae=");
		buf.append(rae);
		buf.append(", otherStaff=");
		buf.append(otherStaff);
		buf.append(", number=");
		buf.append(number);
		buf.append(", dspace=");
		buf.append(dspace);
		buf.append(", itemId=");
		buf.append(itemId);
		buf.append("}");

		return buf.toString();
	}
}
