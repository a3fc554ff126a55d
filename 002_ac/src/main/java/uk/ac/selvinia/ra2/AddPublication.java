/*
 * Creates a new publication item from a multipart form, validates it, and on success stores the
 * item with its files, metadata and staff links. doPost first gathers the staff members,
 * publication type, uploaded files, metadata values and statement into local variables without
 * touching the store. validateMetadata and the statement word limit then add to an error list.
 * Only when that list is empty does updateModel write anything, after which the request goes to a
 * DSpace search or to staff setup. Otherwise the form is shown again through setupPublication with
 * the errors.
 */
package uk.ac.selvinia.ra2;

import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.db.DBException;
import uk.ac.welrolor.Item;
import uk.ac.welrolor.Metadata;
import uk.ac.welrolor.MetadataType;
import uk.ac.welrolor.PublicationType;
import uk.ac.welrolor.RAEFile;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffItem;
import uk.ac.welrolor.StaffMember;
import uk.ac.welrolor.UnitOfAssessment;

public class AddPublication extends StaffServlet {
	/**
	 * Maximum multipart request size in bytes (1 MiB).
	 */
	private static final int SIZE = 1048576;
	
	private Logger logger = Logger.getLogger(AddPublication.class);
	
	protected void doGet( HttpServletRequest request, HttpServletResponse response ) 
	throws ServletException, IOException {
		doPost( request, response );
	}
	
	protected void doPost( HttpServletRequest request, HttpServletResponse response ) 
	throws ServletException, IOException {
		try {

			MultipartParser mp = new MultipartParser( request, SIZE, true, true, "UTF-8");	
			// Ids of all known metadata types; form fields for any other type id are dropped.
			List types = Repository.getInstance().getMetadataTypes().getAllIds();
			
			Part part;
			List staffMembers = new ArrayList();
			List files = new ArrayList();
			List metadatas = new ArrayList();
			PublicationType publicationType = null;
			String statement = null;
			List errors = new ArrayList();

			// The new item records the logged-in user id from the session, so a session without
			// userId is rejected before any part is read.
			Integer userId = (Integer)request.getSession().getAttribute("userId");
			if(userId == null)
				throw new ServletException("There is no valid user logged in");
			
			Item item = new Item(userId);
			while ((part = mp.readNextPart()) != null) {
				String name = part.getName();

				if ( name.equals("staffId") && part.isParam() ) {
					ParamPart param = (ParamPart) part;
					String paramValue = param.getStringValue();
					// An empty field becomes a form error instead of a number-format failure, and
					// continue moves on to the next part. Several staffId parts may arrive, and
					// each adds one staff member.
					if ( paramValue.length() == 0  ) {
						errors.add("Staff Member is mandatory");
						continue;
					}		
					Integer staffId = new Integer( paramValue );
					StaffMember staffMember = Repository.getInstance().getStaff().find( staffId );
					if ( staffMember == null ) {
						throw new ServletException( "No member of staff matches id " + staffId );
					}
					else {
						staffMembers.add( staffMember );
					}
				}
				else if ( name.equals("publicationType") && part.isParam() ) {
					ParamPart param = (ParamPart) part;
					String paramValue = param.getStringValue();
					if ( paramValue.length() == 0  ) {
						errors.add("Publication Type is mandatory");
						continue;
					}				
					Integer publicationTypeId = new Integer( paramValue );
					publicationType = Repository.getInstance().getPublicationTypes().find( publicationTypeId );
					if ( publicationType == null ) {
						throw new ServletException( "No publication type matches id " + publicationTypeId );
					}					
					item.setPublicationTypeId(publicationTypeId);
				}
				else if ( name.indexOf("item") != -1 && part.isFile() ) {
					FilePart filePart = (FilePart) part;
					String fileName = filePart.getFileName();
					if (fileName != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						filePart.writeTo(baos);
						// Uploaded bytes stay in memory in a TempRAEFile, so nothing is written to
						// disk unless validation passes.
						TempRAEFile tempFile = new TempRAEFile(fileName, baos.toByteArray());
						files.add( tempFile );
					}
				}
				else if ( name.indexOf("metadata_") != -1 && item != null && part.isParam() ) {
					ParamPart param = (ParamPart) part;
					// The type id follows the nine-character prefix, so a field named metadata_12
					// gives type 12.
					Integer typeId = new Integer(name.substring(9, name.length()));
					String value = param.getStringValue();
					// Unknown type ids and empty values are skipped, so a blank optional field
					// creates no Metadata.
					if(types.contains(typeId) && value != null && value.length() > 0) {
						Metadata metadata = new Metadata( param.getStringValue(), typeId );
						metadatas.add( metadata );
					}
				}
				else if ( name.indexOf("statement") != -1 && part.isParam() ) {
					ParamPart param = (ParamPart) part;
					statement = param.getStringValue();
				}
			}
			
			// The mandatory checks need the publication type. When it is missing, its own error
			// has already been recorded.
			if(publicationType != null) {
				List validateErrors = validateMetadata( metadatas, publicationType );
				if(validateErrors != null && !validateErrors.isEmpty())
					errors.addAll( validateErrors );
			}
			
			if(staffMembers.size() > 0) {
				// check statements are not too long
				String[] splits = statement.trim().split(" ");
				Iterator iterator = staffMembers.iterator();
				while(iterator.hasNext()) {
					StaffMember sm = (StaffMember)iterator.next();
					
					if(!sm.getUoas().isEmpty()) {
						// Only the first unit of assessment of each staff member sets the limit,
						// looked up by its description.
						String uoaName = ((UnitOfAssessment)sm.getUoas().get(0)).getDescription();
						Integer length = Repository.getInstance().getUoas().getStatementSize(uoaName);
						if(splits.length > length.intValue()) {
							String error = "Statement must be a maximum of " + length + " words for UOA " + uoaName;
							// Two staff members in the same unit would produce the same message,
							// so duplicates are dropped.
							if(!errors.contains(error))
								errors.add(error);							
						}
					}
				}
			}
			else
				errors.add("At least one staff member must be selected");
			
			if ( errors.isEmpty() ) {
				updateModel(item, files, metadatas, staffMembers, statement );
				
				// if only a single member of staff selected, check departments
				if ( staffMembers.size() == 1 ) {
					StaffMember staffMember = (StaffMember) staffMembers.get(0);
					if ( staffMember != null  && !staffMember.getDepartments().isEmpty() ) {
						request.setAttribute( "name", staffMember.getName() );
						// The search is seeded with the staff member's first department id.
						RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/searchDSpace?department="+staffMember.getDepartmentIds().get(0)+"&staffId="+staffMember.getId());
						dis.forward(request, response);
					}
					else {
						RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/setupStaff");
						dis.forward(request, response);
					}
				}
				else {
					RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/setupStaff");
					dis.forward(request, response);
				}
			}
			else {
				StaffMember staffMember = null;
				// A staffId is passed back only when exactly one staff member was chosen, so the
				// form can select that member again.
				if(staffMembers.size() == 1)
					staffMember = (StaffMember)staffMembers.get(0);
				
				request.setAttribute("errors", errors);
				request.setAttribute("pubType", publicationType);
				RequestDispatcher dis = getServletContext()
					.getRequestDispatcher("/action/setupPublication" + (staffMember != null ? "?staffId=" + staffMember.getId() : ""));
				dis.forward(request, response);				
			}
		}
		catch ( Exception e ) {
			logger.error("AddPublication.doPost Exception " + e);
			throw new ServletException(e);
		}
	}
	
	/**
	 * Only validates the metadata; does not modify the model.
	 * @param metadatas
	 * @param publicationType
	 * @return the list of validation errors
	 */
	private List validateMetadata( List metadatas, PublicationType publicationType ) throws DBException, Exception {
		List errors = new ArrayList();
		StringBuffer errorMessage = new StringBuffer();
		int errorcount = 0;
		
		// Maps each metadata type of the publication type to a Boolean mandatory flag.
		Map types = publicationType.getMetadataTypes();
		Iterator iterator = types.keySet().iterator();
		while(iterator.hasNext()) {
			MetadataType metadataType = (MetadataType)iterator.next();
			Boolean mandatory = (Boolean)types.get(metadataType);
			// A mandatory type counts as satisfied by any collected metadata of that type with a
			// non-empty value.
			if(mandatory.booleanValue()) {
				boolean isValid = false;
				
				Iterator iter = metadatas.iterator();
				while(iter.hasNext()) {
					Metadata metadata = (Metadata)iter.next();
					if(metadata.getType().equals(metadataType)) {
						if(metadata.getValue() != null && metadata.getValue().length() > 0) {
							isValid = true;
							break;
						}
					}
				}
				if(!isValid) {
					errorcount++;
					errorMessage.append(metadataType.getDisplayName()).append(", ");
				}
			}
		}
		
		if(metadatas != null) {
			Iterator iter = metadatas.iterator();
			while(iter.hasNext()) {
				Metadata metadata = (Metadata)iter.next();
				// Each collected value is also checked by its own type's validate rule, giving one
				// error for each failing value.
				boolean valid = metadata.getType().validate(metadata.getValue());
				if(!valid)
					errors.add(metadata.getType().getDisplayName() + " is invalid");
			}
		}
			
		// Missing names were joined as "A, B, ". The text from the last comma onward is replaced,
		// giving "A is mandatory" or "A, B are mandatory".
		if(errorcount == 1)
			errorMessage.replace(errorMessage.lastIndexOf(","), errorMessage.length(), " is mandatory");
		else if(errorcount > 1)
			errorMessage.replace(errorMessage.lastIndexOf(","), errorMessage.length(), " are mandatory");
		
		if(errorcount > 0)
			errors.add(errorMessage);
		return errors;
	}

	
	/**
	 * Writes the validated form to the store. The item is inserted first so that its id exists for
	 * the file rows, metadata rows and staff links that follow. resetFiles reloads the item's
	 * in-memory file list once the file rows are added.
	 */
	private void updateModel( Item item, List files, List metadatas, List staffMembers, String statement ) throws Exception {
		if(item != null) {
			Repository.getInstance().getItems().insert(item);
			
			Iterator iterator = files.iterator();
			while(iterator.hasNext()) {
				TempRAEFile tempFile = (TempRAEFile)iterator.next();	
				File file = Item.createItemFile( tempFile.getFileName(), tempFile.getByteArray(), item );
				RAEFile raeFile = new RAEFile( file.getAbsolutePath() );
				raeFile.setItemId(item.getId());
				Repository.getInstance().getRaeFiles().insert(raeFile);
			}
			item.resetFiles();

			Iterator iterator1 = metadatas.iterator();
			while(iterator1.hasNext()) {
				Metadata metadata = (Metadata)iterator1.next();
				metadata.setItemId(item.getId());
				metadata.insert();
			}
			
			Iterator iterator2 = staffMembers.iterator();
			while(iterator2.hasNext()) {
				// add staff items
				int number = 0;
				StaffMember staffMember = (StaffMember)iterator2.next();
				// Every staff member gets a link with number 0, flag false and the same statement
				// text.
				StaffItem si = new StaffItem( staffMember.getId(), item.getId(), new Integer(number), false, statement );
				staffMember.addStaffItem(si);
				// updateItems is called for each staff member right after that member's link is
				// added.
				staffMember.updateItems();
			}
		}
	}	
	
	/**
	 * Holds an uploaded file's name and bytes between parsing and updateModel.
	 */
	private class TempRAEFile {
		String fileName;
		byte[] byteArray;
		
		public TempRAEFile(String fileName, byte[] byteArray) {
			this.fileName = fileName;
			this.byteArray = byteArray;
		}
		public String getFileName() {
			return fileName;
		}
		public byte[] getByteArray() {
			return byteArray;
		}
	}
}
