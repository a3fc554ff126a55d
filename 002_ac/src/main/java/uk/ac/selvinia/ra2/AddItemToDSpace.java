/*
 * Sends an existing item to DSpace on behalf of a staff member, then forwards to that item's
 * metadata view. The itemId and staffId request parameters are both required. A missing or
 * non-numeric value, or an unknown id, ends in a ServletException.
 */
package uk.ac.selvinia.ra2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.ac.garrobex.DSpaceClient;
import uk.ac.welrolor.Item;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;

public class AddItemToDSpace extends HttpServlet {
	
	protected void doGet( HttpServletRequest request, HttpServletResponse response ) 
	throws ServletException, IOException {
		doPost( request, response );
	}
	
	protected void doPost( HttpServletRequest request, HttpServletResponse response ) 
	throws ServletException, IOException {
		try {

			Integer itemId = new Integer( request.getParameter("itemId"));
			Item item = Repository.getInstance().getItems().find( itemId );
			if ( item == null ) {
				// A missing item raises SecurityException, which the catch below wraps like any
				// other failure.
				throw new SecurityException( "No item found matching id " + itemId );
			}
			
			Integer staffId = new Integer( request.getParameter("staffId"));
			StaffMember staffMember = Repository.getInstance().getStaff().find( staffId );
			if ( staffMember == null ) {
				throw new ServletException( "No staff member found matching id " + staffId );
			}			
			
			// No action - already exists as ir
			if ( !item.isIr() ) {
				DSpaceClient client = new DSpaceClient();
				
				String message = client.addItem(item, staffMember);
				
				// A non-empty message from the client is treated as a failure description and
				// passed to the next page in a one-entry "errors" list.
				if ( message != null && message.length() > 0 ) {
					
					List errors = new ArrayList();
					errors.add(message);
					request.setAttribute("errors", errors);
				}
			}

			// The forward happens whether or not the submission succeeded, so any errors travel as
			// a request attribute.
			RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/viewMetadata?staffId="+staffMember.getId()+"&itemId="+item.getId());
			dis.forward(request, response);
		
		}
		catch ( Exception e ) {
			throw new ServletException(e);
		}
	}
}
