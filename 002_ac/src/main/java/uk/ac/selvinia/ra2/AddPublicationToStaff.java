/*
 * Links an existing item to a staff member after checking the statement against the word limit of
 * that member's first unit of assessment. The staffId and itemId request parameters are optional,
 * but an unknown id throws. The link is made only when both are present and the statement check
 * passes. On success the request goes to the DSpace search with the staff member's id and RAE
 * items. Otherwise a generic allocation error, plus any word-limit error, goes back to the
 * publication search together with the original search term.
 */
package uk.ac.selvinia.ra2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Item;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffItem;
import uk.ac.welrolor.StaffMember;
import uk.ac.welrolor.UnitOfAssessment;

public class AddPublicationToStaff extends StaffServlet {
	private static final int SIZE = 1048576;
	
	private Logger logger = Logger.getLogger(AddPublicationToStaff.class);
	
	protected void doGet( HttpServletRequest request, HttpServletResponse response ) 
	throws ServletException, IOException {
		doPost( request, response );
	}
	
	protected void doPost( HttpServletRequest request, HttpServletResponse response ) 
	throws ServletException, IOException {
		try {
			
			setUserView(request);
			
			String search = request.getParameter("search");
			String statement = request.getParameter("statement");
			String itemId = request.getParameter("itemId");
			StaffMember staff = null;
			Item item = null;
			String staffId = request.getParameter("staffId");
			if ( staffId != null ) {
				staff = Repository.getInstance().getStaff().find( new Integer(staffId)); 
				if ( staff == null ) {
					throw new ServletException( "Staff member does not exist for " + staffId );
				}
			}
			if ( itemId != null ) {
				item = Repository.getInstance().getItems().find( new Integer(itemId) ); 
				if ( item == null ) {
					throw new ServletException( "Item does not exist for " + itemId );
				}
			}		
			List errors = new ArrayList();
			
			// The check is skipped when no statement is sent or the staff member has no unit of
			// assessment.
			if(staff != null && staff.getUoas() != null && !staff.getUoas().isEmpty() && statement != null) {
				// check statement is not too long
				String[] splits = statement.trim().split(" ");
				String uoaName = ((UnitOfAssessment)staff.getUoas().get(0)).getDescription();
				Integer length = Repository.getInstance().getUoas().getStatementSize(uoaName);
				if(splits.length > length.intValue()) {
					String error = "Statement must be a maximum of " + length + " words for UOA " + uoaName;
					// Only one error can exist at this point, since the list is new and only one
					// unit is checked.
					if(!errors.contains(error))
						errors.add(error);							
				}
			}			

			if ( errors.isEmpty() && staff != null && item != null ) {
				// An existing link is left as is, so resubmitting does not duplicate it, and the
				// page still proceeds as a success.
				if ( !staff.getItems().contains(item) ) {
					int number = 0;
					// New links use number 0 and flag false, the same as those created by
					// AddPublication.
					StaffItem si = new StaffItem( staff.getId(), item.getId(), new Integer(number), false, statement );
					staff.addStaffItem(si);
					staff.updateItems();
				}
				
				request.setAttribute("staffId", staff.getId() );
				request.setAttribute("items", staff.getRaeItems() );
				
				RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/searchDSpace" );
				dis.forward(request, response);
					
			}
			else {
				request.setAttribute("search", search);
				errors.add("There was an error allocating the publication to the selected staff member");
				request.setAttribute("errors", errors);
				RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/findPublication" );
				dis.forward(request, response);
			}
		}
		catch ( Exception e ) {
			logger.error("AddPublication.doPost Exception " + e);
			throw new ServletException(e);
		}
	}	
}
