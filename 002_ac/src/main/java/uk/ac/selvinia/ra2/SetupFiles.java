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

/**
 * Setup the files edit page
 */
public class SetupFiles extends HttpServlet
{
	/** The logger */
	private Logger logger = Logger.getLogger(SetupFiles.class);
	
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
	 * @exception IOException An error occurred
	 * @exception ServletException An error occurred
	 */
	@SuppressWarnings("unchecked")
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			Integer itemId = new Integer(request.getParameter("itemId"));
			Item item = Repository.getInstance().getItems().find(itemId);
			
			if (item == null)
			{
				throw new SecurityException("Cannot find publication matching id " + itemId);
			}
			
			Integer staffId = new Integer(request.getParameter("staffId"));
			StaffMember staffMember = Repository.getInstance().getStaff().find(staffId);
			if (staffMember == null)
			{
				throw new ServletException("No staff member found matching id " + staffId);
			}
			
			// Create an attribute to represent the staff member in the request
			// A forwarded page can accesss this
			request.setAttribute("staff", staffMember);
			request.setAttribute("item", item);
			
			
			// Now forward the user to the files edit page
			RequestDispatcher dis = getServletContext().getRequestDispatcher("/ra2/edit_files.jsp");
			dis.forward(request, response);
		}
		catch (Exception e)
		{
			logger.error("SelectPublications.doPost Exception " + e);
			throw new ServletException(e);
		}
	}

	
}
