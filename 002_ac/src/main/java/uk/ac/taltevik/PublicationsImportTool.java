/*
 * Imports publications from one delimited stream and links them to staff members from a second
 * stream. The public method runs fixed steps. It parses both streams into row lists held in fields
 * and clears the items of every staff member named in the staff rows. Each publication row then
 * becomes a new Item with its metadata, remembered in newPublications under its import key.
 * Finally each staff row links its staff member to the item for its key, so updateStaff relies on
 * newPublications being filled first. Messages from every step go into errors, which is returned;
 * neither errors nor newPublications is ever cleared, so reusing an instance carries them into the
 * next run.
 */
package uk.ac.taltevik;

import java.io.ByteArrayInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Item;
import uk.ac.welrolor.Metadata;
import uk.ac.welrolor.MetadataType;
import uk.ac.welrolor.PublicationType;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffItem;
import uk.ac.welrolor.StaffMember;
import uk.ac.welrolor.User;

/**
 * This class imports author details and publication details.
 */
public final class PublicationsImportTool {

	private Logger logger = Logger.getLogger(PublicationsImportTool.class);

	/**
	 * One list of string values per line; with a comma separator unfilled trailing slots are null,
	 * with other separators each list has exactly the values its line held.
	 */
	private List publicationRows;

	private List staffRows;

	/*
	 * The publications that have been added to the database, keyed by their import key
	 */
	private Map newPublications;

	/**
	 * Shared by every step; the public method returns this same list.
	 */
	private List errors = new ArrayList();

	private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
			"dd/MMM/yyyy hh:mm:ss");

	public PublicationsImportTool() {
		super();
		newPublications = new HashMap();
	}

	/**
	 * Imports the publications and links them to the staff members listed in
	 * the staff file.
	 * 
	 * @param staffStream the staff rows
	 * @param publicationStream the publication rows
	 * @param separator the value separator used in both streams
	 * @param user the user that owns the new publications
	 * @return the errors found during the import
	 */
	public List importPublications(ByteArrayInputStream staffStream,
			ByteArrayInputStream publicationStream, String separator, User user) {
		try {
			Date startDate = new Date();
			logger.info("PublicationsImportTool.importPublications START @ "
					+ ((DateFormat)DATE_FORMAT.clone()).format(startDate));
			openStaff(staffStream, separator);
			// Taken after the staff read, so a staff parse failure does not stop the import; the
			// later staff steps then run over an empty staff list.
			int errorCount = errors.size();
			openPublications(publicationStream, separator);
			// Staff items are only cleared when the publications file was read in full.
			if (errors.size() > errorCount)
				return errors;
			editStaff();
			importPublications(user);
			updateStaff();
			Date endDate = new Date();
			logger.info("PublicationsImportTool.importPublications COMPLETE in "
					+ ImportTool.calcHMS(endDate.getTime() - startDate.getTime()));
			logger.info("PublicationsImportTool.importPublications " + errors + " " + errors.hashCode());
		} catch (Exception e) {
			logger.error("Error running import publications");
			errors.add("Error running import publications");
		}
		return errors;
	}

	private void openStaff(ByteArrayInputStream staffStream,
			String separator) {
		try {
			staffRows = new ArrayList();
			if (staffStream != null) {
				// Commas get special handling because quoted values may contain them. Parser
				// splits on every comma, and valuesToTokens rejoins the pieces from an opening
				// quote to the piece ending in a quote, inserting a comma and space and removing
				// the quotes. For example, a quoted Smith,J is split into two pieces and comes
				// back as Smith, J.
				if (separator.equals(",")) {
					List list = Parser.parse(staffStream, separator);
					// Staff columns are key, staff number, sequence and external flag. A new array
					// is made for each row, with room for at least four values and any extra ones.
					Iterator iter = list.iterator();
					while (iter.hasNext()) {
						List row = (List) iter.next();
						// Rejoining only lowers the value count, so the array never overflows;
						// slots left unfilled stay null, so a two-value line gives key, staff
						// number, null, null.
						String[] tokens = new String[Math.max(4, row.size())];
						ImportTool.valuesToTokens(row, tokens);
						List rowList = new ArrayList();
						rowList.addAll(Arrays.asList(tokens));
						staffRows.add(rowList);
					}
				} else {
					// The separator is escaped with a backslash so a regex metacharacter such as |
					// is matched literally; no quote handling is done on this path.
					staffRows = Parser.parse(staffStream, "\\"+separator);
				}
 			}
		} catch (Exception e) {
			logger.error("PublicationsImportTool.openStaff Exception " + e);
			e.printStackTrace();
			if (e.getMessage() != null)
				errors.add(e.getMessage());
			else
				errors.add("There is data missing");
		}
	}

	private void openPublications(ByteArrayInputStream publicationStream,
			String separator) {
		try {
			publicationRows = new ArrayList();
			if (publicationStream != null) {
				if (separator.equals(",")) {
					List list = Parser.parse(publicationStream, separator);
					Iterator iter = list.iterator();
					while (iter.hasNext()) {
						List row = (List) iter.next();
						// 33 matches the columns read in importPublications, indexes 0 to 32.
						String[] tokens = new String[Math.max(33, row.size())];
						ImportTool.valuesToTokens(row, tokens);
						List rowList = new ArrayList();
						rowList.addAll(Arrays.asList(tokens));
						publicationRows.add(rowList);
					}
				} else {
					// These rows are not padded, so a line with fewer than 33 values fails in
					// importPublications and is reported for that row.
					publicationRows = Parser.parse(publicationStream, "\\"+separator);
				}
 			}
		} catch (Exception e) {
			logger.error("PublicationsImportTool.importPublications Exception "
							+ e);
			if (e.getMessage() != null)
				errors.add(e.getMessage());
			else
				errors.add("There is data missing");
		}
	}

	/**
	 * Empties the stored items of each listed staff member before any links are added, so the
	 * import replaces a member's items rather than adding to them. Rows with a null or empty staff
	 * number are skipped. A non-numeric staff number throws at new Integer, and the outer catch
	 * then ends the loop for all remaining rows.
	 */
	private void editStaff() {
		try {
			Iterator staffIterator = staffRows.iterator();
			while (staffIterator.hasNext()) {
				List row = (List) staffIterator.next();
				String staffNo = (String) row.get(1);
				if (staffNo != null && staffNo.length() > 0) {
					StaffMember staff = Repository.getInstance().getStaff()
							.findByStaffNo(new Integer(staffNo));
					if (staff != null) {
						staff.setStaffItems(new ArrayList());
						staff.updateItems();
					} else {
						errors.add(staffNo + " does not exist");
					}
				}

			}
		} catch (Exception e) {
			logger.error("PublicationsImportTool.editStaff Exception " + e);
			if (e.getMessage() != null)
				errors.add(e.getMessage());
			else
				errors.add("There is data missing");
		}

	}

	private void importPublications(User user) {
		
		try {
			Iterator publicationIterator = publicationRows.iterator();
			while (publicationIterator.hasNext()) {
				try {
					List row = (List) publicationIterator.next();
					String key = (String) row.get(0);
					String type = (String) row.get(1);
					String title = (String) row.get(2);
					String authors = (String) row.get(3);
					String pageNumbers = (String) row.get(4);
					String publisher = (String) row.get(5);
					String yearPublished = (String) row.get(6);
					String publicationStatus = (String) row.get(7);
					String isbn = (String) row.get(8);
					String titleOfChapter = (String) row.get(9);
					String titleOfBook = (String) row.get(10);
					String edition = (String) row.get(11);
					String editors = (String) row.get(12);
					String titleOfJournal = (String) row.get(13);
					String titleOfArticle = (String) row.get(14);
					String volumeNo = (String) row.get(15);
					String issue = (String) row.get(16);
					String issn = (String) row.get(17);
					String accessrights = (String) row.get(18);
					String languageIso = (String) row.get(19);
					String abstract1 = (String) row.get(20);
					String classification = (String) row.get(21);
					String outputMedium = (String) row.get(22);
					String gallery = (String) row.get(23);
					String noOfPieces = (String) row.get(24);
					String openingDate = (String) row.get(25);
					String closingDate = (String) row.get(26);
					String location = (String) row.get(27);
					String subject = (String) row.get(28);
					String uri = (String) row.get(29);
					String conference = (String) row.get(30);
					String accompanyingMaterial = (String) row.get(31);
					String interdisciplinary = (String) row.get(32);

					// select the correct type of resource
					PublicationType res = Repository.getInstance()
							.getPublicationTypes().findByName(type);
					// Unknown type names fall back to Journal Article; if that is missing as well,
					// res.getId() throws and the row is reported as an error.
					if (res == null)
						res = Repository.getInstance().getPublicationTypes()
								.findByName("Journal Article");

					// add the publication
					Item item = new Item(user.getId());
					item.setPublicationTypeId(res.getId());
					// The item is inserted and mapped before its metadata is added, so a row that
					// fails part-way still leaves the item, with the metadata stored so far, for
					// updateStaff to link. A repeated key replaces the earlier entry, so staff
					// rows link to the last item with that key.
					Repository.getInstance().getItems().insert(item);
					newPublications.put(key, item);

					// Authors and editors are split on commas, so "Smith, J" is stored as two authors,
					// "Smith" and "J".
					if (authors != null) {
						// An empty authors value splits into one empty string, which addMetadata
						// ignores; a null value is skipped here.
						String[] arr = authors.split(",");
						for (int i=0;i<arr.length;i++) {
							addMetadata(arr[i].trim(), item, "contributor.author");
						}
					}

					if (editors != null) {
						String[] arr = editors.split(",");
						for (int i=0;i<arr.length;i++) {
							addMetadata(arr[i].trim(), item, "contributor.editors");
						}
					}

					// Empty values add nothing, a null value throws and ends the row, and an
					// unknown metadata type name throws.
					addMetadata(title, item, "title");
					addMetadata(titleOfJournal, item,
							"description.titleOfJournal");
					addMetadata(issn, item, "identifier.issn");
					addMetadata(isbn, item, "identifier.isbn");
					addMetadata(pageNumbers, item, "description.pageNumbers");
					addMetadata(volumeNo, item, "description.volumeNo");
					addMetadata(issue, item, "description.issue");
					addMetadata(publisher, item, "publisher");
					addMetadata(subject, item, "subject");
					addMetadata(yearPublished, item, "date.yearPublished");
					addMetadata(publicationStatus, item,
							"description.publicationStatus");
					addMetadata(titleOfChapter, item,
							"description.titleOfChapter");
					addMetadata(titleOfBook, item, "description.titleOfBook");
					addMetadata(edition, item, "description.edition");
					addMetadata(titleOfArticle, item,
							"description.titleOfArticle");
					addMetadata(accessrights, item, "rights.accessrights");
					addMetadata(languageIso, item, "language.iso");
					addMetadata(abstract1, item, "description.abstract");
					addMetadata(classification, item,
							"subject.classification");
					addMetadata(outputMedium, item, "format.outputMedium");
					addMetadata(gallery, item, "description.gallery");
					addMetadata(noOfPieces, item, "description.noOfPieces");
					addMetadata(openingDate, item, "description.openingDate");
					addMetadata(closingDate, item, "description.closingDate");
					addMetadata(location, item, "description.location");
					addMetadata(uri, item, "description.uri");
					addMetadata(conference, item, "description.conference");
					addMetadata(accompanyingMaterial, item,
							"description.accompanyingMaterial");
					addMetadata(interdisciplinary, item,
							"description.interdisciplinary");

				} catch (Exception e) {
					logger.error("PublicationsImportTool.importPublications EXCEPTION "
									+ e);
					if (e.getMessage() != null)
						errors.add(e.getMessage());
					else
						errors.add("There is data missing");
				}
			}
		} catch (Exception e) {
					logger.error("PublicationsImportTool.importPublications Exception "
									+ e);
					if (e.getMessage() != null)
						errors.add(e.getMessage());
					else
						errors.add("There is data missing");
		}
		
	}

	/**
	 * Links each staff member to the item created for its key, one StaffItem per staff row,
	 * calling updateItems after each addition. A non-numeric staff number throws at new Integer,
	 * outside the inner try, so the outer catch ends the loop for the remaining rows. A key
	 * missing from newPublications is reported rather than looked up in the repository.
	 */
	private void updateStaff() {

		try {
			Iterator staffIterator = staffRows.iterator();
			while (staffIterator.hasNext()) {
				List row = (List) staffIterator.next();
				String key = (String) row.get(0);
				String staffNo = (String) row.get(1);
				String sequence = (String) row.get(2);
				String external = (String) row.get(3);
				if (staffNo != null && staffNo.length() > 0) {
					StaffMember staff = Repository.getInstance().getStaff()
							.findByStaffNo(new Integer(staffNo));
					if (staff != null) {
						Object o = newPublications.get(key);
						if (o != null) {
							// A sequence greater than zero sets the boolean flag. A non-numeric
							// sequence is reported and only that row is skipped.
							try {
								// Sequence 2 becomes position 2; a padded null sequence makes new
								// Integer throw, giving Invalid sequence null. The external value
								// is passed on as the raw string.
								staff.addStaffItem(new StaffItem(staff.getId(),
										((Item) o).getId(), new Integer(
												sequence), Integer.parseInt(sequence) > 0,
												external));
								staff.updateItems();
							} catch (NumberFormatException e) {
								errors.add("Invalid sequence " + sequence + " for staff no "
										+ staffNo);
							}
						} else {
							errors.add(key + " does not exist for staff no "
									+ staffNo);
						}
					} else {
						errors.add(staffNo + " does not exist");
					}
				} else {
					// Also reached for padded rows, where the staff number slot is null.
					errors.add("Missing Staff No for publication " + key);
				}
			}
		} catch (Exception e) {
			logger.error("PublicationsImportTool.updateStaff Exception " + e);
			if (e.getMessage() != null)
				errors.add(e.getMessage());
			else
				errors.add("There is data missing");
		}
	}

	/**
	 * Adds the value as one metadata value of the given type to the item.
	 */
	private void addMetadata(String testString, Item item,
			String candidateMetadataType) throws Exception {
		// Empty strings add nothing. For example, "a, b" adds the one value "a, b".
		if (testString.length() > 0) {
			// The type is looked up by name on every call, once per non-empty value.
			MetadataType candidateType = Repository.getInstance().getMetadataTypes().findType(candidateMetadataType);
			if (candidateType != null) {
				Metadata abstractMetadata = new Metadata(testString.trim(), item.getId(), candidateType.getId());
				abstractMetadata.insert();
			} else {
				// The caller's row catch records this message, and the rest of that row's metadata
				// is not added.
				throw new Exception("no metadata type called "+candidateMetadataType);
			}
		}
	}

}
