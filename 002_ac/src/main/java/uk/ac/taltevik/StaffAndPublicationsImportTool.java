/*
 * Imports publications from an uploaded delimited file, one row per publication. Each row is split
 * into 39 positional tokens and matched to an existing staff member by staff number, then by
 * username. It then becomes a new Item, linked to that staff member through a StaffItem, plus one
 * Metadata record for each non-empty field. An exception in one row is turned into a message and
 * the loop moves on to the next row; importPublications returns all such messages. Every lookup
 * and write goes through the Repository singleton.
 */
package uk.ac.taltevik;

import java.io.ByteArrayInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Item;
import uk.ac.welrolor.Metadata;
import uk.ac.welrolor.MetadataType;
import uk.ac.welrolor.PublicationType;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffItem;
import uk.ac.welrolor.StaffMember;
import uk.ac.welrolor.UnitOfAssessment;
import uk.ac.welrolor.User;

public class StaffAndPublicationsImportTool
{	
	
	
	/**
	 * SimpleDateFormat is not thread-safe, so this shared static instance is cloned before each
	 * use rather than called directly.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MMM/yyyy hh:mm:ss");
	
	private Logger logger = Logger.getLogger(StaffAndPublicationsImportTool.class);
	
	public int hashCode()
	{
		return super.hashCode();
	}
	
	/**
	 * Prepends a single backslash so that a one-character delimiter such as "|" becomes "\|" and
	 * is taken literally as a regular expression.
	 */
	private static String regx(String advancedPattern)
	{
		StringBuffer regx = new StringBuffer();
		regx.append("\\");
		regx.append(advancedPattern);
		return regx.toString();
	}
	
	/**
	 * Returns a list of error strings, one per failed row plus any whole-file failure. An empty
	 * list means every row was imported; user supplies the owner id for each new Item.
	 */
	public List importPublications(ByteArrayInputStream file, final User user, final String delimiter_pattern)
	{
		// create a list of errors
		List errors= new ArrayList();
		
		try
		{
			Date start = new Date();
			logger.info("StaffAndPublicationsImportTool.importPublication START @ " + ((DateFormat)DATE_FORMAT.clone()).format(start));

			// escape the delimiter for use as a regular expression unless it is a comma
			String delimiter = delimiter_pattern;
			if (!delimiter.equals(","))
			{
				delimiter = regx(delimiter_pattern);
			}
			List values = Parser.parse(file, delimiter);
			
			for (Iterator rows = values.iterator(); rows.hasNext(); )
			{
				List row = (List)rows.next();
				try
				{
					// Indexes 0 to 38 are read below, so the array must hold 39 slots.
					String[] tokens = new String[39];
					
					if (delimiter.equals(","))
					{
						ImportTool.valuesToTokens(row, tokens);
					}
					else
					{
						// List.toArray fills the given array when the row fits, so a short row
						// leaves the trailing slots null. Those null fields are then skipped,
						// either by the null checks or by addMetadata.
						tokens = (String[])row.toArray(new String[39]);
					}
	
					// A blank or non-numeric staff number or audit value throws
					// NumberFormatException, which skips the whole row before anything is written.
					Integer staffNo = new Integer(tokens[0]);
					String uun = tokens[1];
					String generalUse = tokens[2];
					String generalUse2 = tokens[3];
					String pubTypeName = tokens[4];
					Integer audit = new Integer(tokens[5]);
					String title = tokens[6];
					String authors = tokens[7];
					String noOfVolumes = tokens[8];
					String pageNumbers = tokens[9];
					String publisher = tokens[10];
					String publishedDate = tokens[11];
					String status = tokens[12];
					String isbn = tokens[13];
					String contributionToBook = tokens[14];
					String titleOfBook = tokens[15];
					String edition = tokens[16];
					String editors = tokens[17];
					String journalTitle = tokens[18];
					String journalArticle = tokens[19];
					String volumeNumber = tokens[20];
					String journalIssue = tokens[21];
					String issn = tokens[22];
					String copyrightStatement = tokens[23];
					String isoLanguageCode = tokens[24];
					String description = tokens[25];
					String categories = tokens[26];
					String mediaType = tokens[27];
					String exhibitionGallery = tokens[28];
					String exhibitionNoOfPieces = tokens[29];
					String exhibitionOpeningDate = tokens[30];
					String exhibitionClosingDate = tokens[31];
					String exhibitionLocation = tokens[32];
					String notes = tokens[33];
					String subject = tokens[34];
					String uri = tokens[35];
					String conference = tokens[36];
					String accompanyingMaterial = tokens[37];
					String uoaName = tokens[38];
					
					//////////////////////////
					/// RETRIEVE STAFF MEMBER
					//////////////////////////
					
					// find staff member by staff no or username
					StaffMember staffMember = Repository.getInstance().getStaff().findByStaffNo(staffNo);
					// The staff number takes priority; the username is only tried when no staff
					// member has that number.
					if(staffMember==null)
					{
						staffMember = Repository.getInstance().getStaff().findByUun(uun);
					}
					
					if(staffMember==null)
					{
						// With no staff member there is nothing to attach the item to, so the row
						// is reported and nothing is written for it.
						errors.add("No staff member matching Staff No " + staffNo + " or username " + uun);
						continue;
					}
					
					// find and add staff to UOA
					if(uoaName!=null)
					{
						UnitOfAssessment uoa = Repository.getInstance().getUoas().find(uoaName);
	
						if(uoa!=null)
						{
							List uoaIds = new ArrayList();
							uoaIds.add(uoa.getId());
							// The staff member's unit-of-assessment list is replaced with just
							// this one id and saved at once. An unknown UoA name leaves the
							// existing list untouched.
							staffMember.setUoaIds(uoaIds);
							Repository.getInstance().getStaff().update(staffMember);
						}
					}
					
					///////////////////////////////////////////////////////
					/// CREATE ITEM AND STAFF ITEM FOR THIS STAFF MEMBER
					///////////////////////////////////////////////////////
					
					// get publication type by name
					PublicationType pubType = Repository.getInstance().getPublicationTypes().findByName(pubTypeName);
					if(pubType==null)
					{
						// use journal article if the publication type cannot be found
						pubType = Repository.getInstance().getPublicationTypes().findByName("Journal Article");
					}
							
					// add new item
					Item item = new Item(user.getId());
					item.setPublicationTypeId(pubType.getId());
					
					// The item is stored before the StaffItem and metadata are built, because both
					// use item.getId().
					Repository.getInstance().getItems().insert(item);
							
					///////////////////////////////////////////////////////
					/// ADD THE USER TO THE ITEM
					///////////////////////////////////////////////////////
					
					// add the staff member to an item (staffitem)
					StaffItem staffItem = new StaffItem(staffMember.getId(), item.getId(), audit, audit.intValue() > 0 && audit.intValue() < 5, notes);
					staffMember.addStaffItem(staffItem);
					staffMember.updateItems();
					
					///////////////////////////////////////////////////////
					/// NOW DELEGATE THE IMPORT OF THE ITEM'S METADATA
					///////////////////////////////////////////////////////
					
					if (authors != null)
					{
						// Each comma-separated name becomes its own author entry, so "Smith J,
						// Jones K" adds two trimmed values. An empty piece is skipped by
						// addMetadata.
						String[] authorsTokens = authors.split(",");
						for(int x=0;x<authorsTokens.length;x++)
						{
							addMetadata(authorsTokens[x].trim(),item,"contributor.author");
						}
					}
					
					if (editors != null)
					{
						String[] editorsTokens = editors.split(",");
						for(int x=0;x<editorsTokens.length;x++)
						{
							addMetadata(editorsTokens[x].trim(),item,"contributor.editors");
						}
					}
					
					// A missing metadata type makes addMetadata throw, which stops the rest of
					// this row's metadata. The item and staff item already stored stay in place.
					addMetadata(title,item,"title");
					addMetadata(journalTitle,item,"description.titleOfJournal");
					addMetadata(issn,item, "identifier.issn");
					
					addMetadata(isbn, item, "identifier.isbn");
					
					//Journal page numbers. 
					addMetadata(pageNumbers, item, "description.pageNumbers");
					
					//Volume number of the journal
					addMetadata(volumeNumber, item, "description.volumeNo");
					
					//Issue number of the journal
					addMetadata(journalIssue, item, "description.issue");
					
					addMetadata(publisher,item,"publisher");
					addMetadata(subject,item,"subject");
					//The year in which the publication was published
					addMetadata(publishedDate,item,"date.yearPublished");
					addMetadata(noOfVolumes,item,"format.extent");
					
					//status of publication
					addMetadata(status,item,"description.publicationStatus");
					addMetadata(contributionToBook,item,"description.titleOfChapter");//Name of Chapter
					addMetadata(titleOfBook,item,"description.titleOfBook");//Book Title
					addMetadata(edition,item,"description.edition");//Edition of Book
					addMetadata(journalArticle,item,"description.titleOfArticle");
					
					addMetadata(copyrightStatement,item,"rights.accessrights");
					addMetadata(isoLanguageCode,item,"language.iso");
							
					addMetadata(description,item,"description.abstract");
					addMetadata(categories,item,"subject.classification");
							
					addMetadata(mediaType,item,"format.outputMedium");
					addMetadata(exhibitionGallery,item,"description.gallery");
					addMetadata(exhibitionNoOfPieces,item,"description.noOfPieces");
					addMetadata(exhibitionOpeningDate,item,"description.openingDate");
					addMetadata(exhibitionClosingDate,item,"description.closingDate");
					addMetadata(exhibitionLocation,item,"description.location");
					
					addMetadata(uri,item,"description.uri");
					addMetadata(conference,item,"description.conference");
					addMetadata(accompanyingMaterial,item,"description.accompanyingMaterial");
				}
					
				catch (java.lang.ArrayIndexOutOfBoundsException aioobe)
				{
					logger.error("StaffAndPublicationsImportTool.importPublications ArrayIndexOutOfBoundsException " + aioobe);
					// The exception message is preferred; the row contents are used only when
					// there is no message.
					if(aioobe.getMessage()!=null)
					{
						errors.add(aioobe.getMessage());
					}
					else
					{
						errors.add("There is data missing from " + row);
					}
					continue;
				}
				catch (java.lang.NumberFormatException nfe)
				{
					logger.error("StaffAndPublicationsImportTool.NumberFormatException EXCEPTION " + nfe);
					if (nfe.getMessage() != null) errors.add(nfe.getMessage());
					else errors.add("There is data missing from " + row);
					continue;
				}
				catch (Exception e)
				{
					logger.error("StaffAndPublicationsImportTool.NumberFormatException EXCEPTION " + e);
					if (e.getMessage() != null) errors.add(e.getMessage());
					else errors.add("There was an error importing " + row);
					continue;
				}
			}
			Date end = new Date();
			// The elapsed time in milliseconds is formatted by ImportTool.calcHMS for the
			// completion log line.
			logger.info("ImportTool.importPublications COMPLETE in " + ImportTool.calcHMS(end.getTime() - start.getTime()));
		}
		catch (Exception e)
		{
			// Reached only when something outside the per-row handlers fails, such as parsing the
			// file. Errors gathered before the failure are still returned.
			logger.error("StaffAndPublicationsImportTool.importPublications Exception " + e);
			if(e.getMessage()!=null)
			{
				errors.add(e.getMessage());
			}
			else
			{
				errors.add("There is data missing");
			}
		}
		
		return errors;
	}
	
	/**
	 * Adds a metadata value of the named type to the supplied item
	 * @param str the value; nothing is added if it is null or empty
	 * @param item the item the metadata belongs to
	 * @param name the name of the metadata type
	 */
	private static Metadata addMetadata(String str, Item item, String name) throws Exception
	{
		Metadata meta = null;
		
		// Blank values are skipped before any type lookup, so an empty field never causes the "no
		// metadata type" error.
		if(str!=null && str.length()>0)
		{
			// find the metadata type
			MetadataType type = Repository.getInstance().getMetadataTypes().findType(name);
			
			if(type==null)
			{
				// This message becomes the row's error text through the generic handler in
				// importPublications.
				throw new Exception("no metadata type called " + name);
			}
			else
			{
				meta = new Metadata(str, item.getId(), type.getId());
				// The value is stored against both the item id and the type id, so the item must
				// already have an id.
				meta.insert();
			}
		}
		
		// Returns null when the value was skipped; the callers above ignore the returned value.
		return meta;
	}
}
