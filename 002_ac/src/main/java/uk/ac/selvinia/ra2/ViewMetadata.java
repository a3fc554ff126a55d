/*
 * Loads an item and a staff member by the ids in the request and forwards them, with a metadata
 * list built per type, to a JSP for viewing or editing. With neither id present, the request goes
 * to the staff setup action instead. The list holds one entry for each child of every metadata
 * type whose element is empty, paired with the item's value for that child. An action of Edit also
 * adds the publication types and selects the edit page. Any failure is logged and rethrown as a
 * ServletException.
 */
package uk.ac.selvinia.ra2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Item;
import uk.ac.welrolor.MetadataType;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;
import uk.ac.beldelix.ItemMetadataBean;

/**
 * Retrieve Item and corresponding staff details and send them to JSP to display metadata
 */
public class ViewMetadata extends StaffServlet{
	private Logger logger = Logger.getLogger(ViewMetadata.class);

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		doPost(request,response);
	}
	
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		try {
			// Called before any branch, so it applies to every forward below.
			setUserView(request);

			//get item
			if ( (request.getParameter("itemId") == null) && (request.getParameter("staffId") == null) )
			{
				RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/setupStaff");
				dis.forward(request,response);
				return;
			}
			// Both ids are needed from here on: if only one was sent, parsing the missing one
			// throws, and the catch below rethrows it as a ServletException.
			Integer id = new Integer(request.getParameter("itemId"));
			Item item = Repository.getInstance().getItems().find(id);
			if ( item == null )
				throw new ServletException("No item found with the id "+id);
			request.setAttribute("item",item);
			
			Integer staffId = new Integer(request.getParameter("staffId"));
			StaffMember staffMember = Repository.getInstance().getStaff().find(staffId);
			if ( staffMember == null )
				throw new ServletException("No staff member found matching id "+staffId);
			request.setAttribute("staff",staffMember);

			//create list of metadata with null values where necessary
			java.util.List types = Repository.getInstance().getMetadataTypes().getAll();
			java.util.List metadataList = new ArrayList();
			for (Iterator iterator = types.iterator(); iterator.hasNext();) {

				MetadataType type = (MetadataType) iterator.next();
				// Types with an empty element act as groups, so only their children are listed;
				// top-level types with an element are skipped.
				if (type.getElement().length() == 0) {

					List children = type.getChildren();
					for (Iterator iter = children.iterator(); iter.hasNext();) {
						MetadataType child = (MetadataType) iter.next();

						// Pairs each child type with the item's metadata for that type id, whether
						// or not the item has a value for it.
						metadataList.add(new ItemMetadataBean(item,child, item.getMetadataList().getMetadata(child.getId())));

					}

				}

			}

			
			
			request.setAttribute("metadataList",metadataList);
			request.setAttribute("staffItem",staffMember.getStaffItem(item));
			
			//are we viewing or editing?
			String action = request.getParameter("action");
			// The match is exact and case-sensitive; any other value, or no action at all, shows
			// the read-only page.
			if ( (action != null ) && (action.equals("Edit")) )
			{
				//get pub types
				request.setAttribute("publicationTypes",Repository.getInstance().getPublicationTypes().getAll());
				
				RequestDispatcher dis = getServletContext().getRequestDispatcher("/ra2/edit_metadata.jsp");
				dis.forward(request,response);
			}
			else
			{
				RequestDispatcher dis = getServletContext().getRequestDispatcher("/ra2/view_metadata.jsp");
				dis.forward(request,response);
			}

		} catch ( Exception e )
		{
			logger.error("ViewMetadata.doPost Exception "+e);
			throw new ServletException (e);
		}
	}


}
