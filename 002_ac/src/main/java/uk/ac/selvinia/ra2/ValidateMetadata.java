package uk.ac.selvinia.ra2;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Item;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;
import uk.ac.beldelix.MetadataValidator;

/**
 * Validate the metadata of an item for a member of staff
 */
public class ValidateMetadata extends HttpServlet
{
	/** The logger */
	private Logger logger = Logger.getLogger(ValidateMetadata.class);
	
	
	/**
	 * Handle get requests
	 * 
	 * @param	request	The HTTP request
	 * @param	response	The HTTP response
	 * @exception IOException An error occurred
	 * @exception ServletException An error occurred
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doPost(request, response);
	}

	
	/**
	 * Handle POST requests
	 * 
	 * @param	request	The HTTP request
	 * @param	response	The HTTP response
	 * @exception IOException A problem occurred
	 * @exception ServletException A problem occurred
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			Integer staffId = new Integer(request.getParameter("staffId"));
			Integer itemId = new Integer(request.getParameter("itemId"));
			StaffMember staffMember = Repository.getInstance().getStaff().find(staffId);
			if (staffMember == null)
			{
				throw new ServletException("No member of staff matches id " + staffId);
			}
			Item item = Repository.getInstance().getItems().find(itemId);
			if (item == null)
			{
				throw new ServletException("No member of item matches id " + itemId);
			}
			
			// The validation is done when the validator is constructed
			new MetadataValidator(item, staffMember);
			
			request.setAttribute("id", item.getId());
			request.setAttribute("itemId", item.getId());
			request.setAttribute("staffId", staffMember.getId());
			
			// Now forward the user to the metadata view
			RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/viewMetadata?id=" + item.getId());
			dis.forward(request, response);
		}
		catch (Exception e)
		{
			logger.error("ValidateMetadata.doPost Exception " + e);
			throw new ServletException(e);
		}
	}
	
	
}
