/*
 * Adds metadata to an item from external catalogue searches, all during construction. The
 * constructor compares the item's publication type id with the repository types named "Journal
 * Article" and "Book" and runs the matching search. Each search parses the XML responses with
 * SrwHandler into the shared records list. updateMetadata then inserts every returned value that
 * the item does not already have for that metadata type.
 */
package uk.ac.beldelix;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import uk.ac.garrobex.RepositoryClient;
import uk.ac.handlers.SrwHandler;
import uk.ac.welrolor.Item;
import uk.ac.welrolor.Metadata;
import uk.ac.welrolor.MetadataList;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;

public class MetadataValidator {

	/**
	 * Holds the MetadataList objects parsed from every response; the query methods fill it and
	 * updateMetadata reads it.
	 */
	private List records = new ArrayList();

	private Item item;

	private StaffMember staffMember;

	private Logger logger = Logger.getLogger(MetadataValidator.class);

	public MetadataValidator(Item item, StaffMember staffMember) throws Exception {
		this.item = item;
		this.staffMember = staffMember;

		// The two type checks are independent, and an item of neither type skips both searches, so
		// updateMetadata only resets the list.
		if (Repository.getInstance().getPublicationTypes().findByName("Journal Article").getId().equals(item.getPublicationTypeId())) {
			queryJournals();
		}

		if (Repository.getInstance().getPublicationTypes().findByName("Book").getId().equals(item.getPublicationTypeId())) {
			queryBooks();
		}

		if (logger.isDebugEnabled()) {
			logger.debug("ValidateMetadata.doPost RECORDS " + records.size());
		}

		updateMetadata();
	}

	/**
	 * Makes one zetoc request per ISSN, or one per ISSN and title pair when titles exist, so 2
	 * ISSNs and 3 titles give 6 requests. An item with no ISSN makes no requests.
	 */
	private void queryJournals() throws Exception {
		Map zetocMap = Repository.getInstance().getProperties("zetoc");
		RepositoryClient zetocClient = new RepositoryClient((String) zetocMap.get("zetoc.path"));

		Integer titleId = Repository.getInstance().getMetadataTypes().findType("title").getId();
		Integer issnId = Repository.getInstance().getMetadataTypes().findType("identifier.issn").getId();

		Metadata[] titleData = item.getMetadataList().getMetadata(titleId);
		Metadata[] issnData = item.getMetadataList().getMetadata(issnId);

		for (int j = 0; j < issnData.length; j++) {
			Metadata metadata = issnData[j];

			if (titleData.length > 0) {
				for (int i = 0; i < titleData.length; i++) {
					Metadata titleItem = titleData[i];

					String title = titleItem.getValue();
					// first word of the title, or the whole title if it has only one word
					int space = title.indexOf(" ");
					String titleCompare = space >= 0 ? title.substring(0, space) : title;
					// Uses the staff member's full name as the author term, with the ISSN and the
					// configured zetoc map.
					String xml = zetocClient.getRecords(staffMember.getName(), titleCompare, metadata.getValue(), null, "zetoc", zetocMap);

					// setup a streamed reader
					InputStream is = new java.io.ByteArrayInputStream(xml.getBytes("UTF-8"));
					SrwHandler handler = new SrwHandler(new org.xml.sax.InputSource(is));

					records.addAll(handler.getList());
				}
			} else {
				// Without a title, the search uses the ISSN and the name alone.
				String xml = zetocClient.getRecords(staffMember.getName(), null, metadata.getValue(), null, "zetoc", zetocMap);

				// setup a streamed reader
				InputStream is = new java.io.ByteArrayInputStream(xml.getBytes("UTF-8"));
				SrwHandler handler = new SrwHandler(new org.xml.sax.InputSource(is));

				records.addAll(handler.getList());
			}
		}
	}

	/**
	 * Makes one catalogue request per ISBN, searching by the staff member's surname and the ISBN
	 * only.
	 */
	private void queryBooks() throws Exception {
		Map catMap = Repository.getInstance().getProperties("catalogue");
		RepositoryClient catalogueClient = new RepositoryClient((String) catMap.get("catalogue.path"));

		Integer isbnId = Repository.getInstance().getMetadataTypes().findType("identifier.isbn").getId();
		Metadata[] isbnData = item.getMetadataList().getMetadata(isbnId);

		for (int j = 0; j < isbnData.length; j++) {
			Metadata metadata = isbnData[j];

			String xml = catalogueClient.getRecords(staffMember.getSurname(), null, null, metadata.getValue(), "catalogue", catMap);

			// setup a streamed reader
			InputStream is = new java.io.ByteArrayInputStream(xml.getBytes("UTF-8"));
			SrwHandler handler = new SrwHandler(new org.xml.sax.InputSource(is));

			records.addAll(handler.getList());
		}
	}

	/**
	 * A returned value counts as present when it equals a stored value of the same type after the
	 * stored value is trimmed. Only the stored side is trimmed, so a stored " 1234 " matches a
	 * returned "1234".
	 */
	private void updateMetadata() throws Exception {
		Iterator iterator = records.iterator();

		while (iterator.hasNext()) {
			MetadataList ml = (MetadataList) iterator.next();

			Iterator metadataIterator = ml.iterator();

			while (metadataIterator.hasNext()) {
				Metadata m = (Metadata) metadataIterator.next();

				Integer typeId = m.getTypeId();
				Metadata[] metadataForType = item.getMetadataList().getMetadata(typeId);

				boolean newValue = true;

				for (int i = 0; i < metadataForType.length; i++) {
					Metadata metadata = metadataForType[i];

					if (metadata.getValue().trim().equals(m.getValue())) {
						newValue = false;
					}
				}

				if (newValue) {
					// Links the new metadata row to this item before inserting it.
					m.setItemId(item.getId());

					m.insert();
					// Resets inside the loop, so each later comparison reads the item's metadata
					// list after the reset rather than one fetched before this insert.
					item.resetMetadataList();
				}
			}
		}

		// Runs even when nothing was inserted.
		item.resetMetadataList();
	}
}
