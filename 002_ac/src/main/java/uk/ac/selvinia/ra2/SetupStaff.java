package uk.ac.selvinia.ra2;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Setup the Staff page
 */
public class SetupStaff extends StaffServlet
{
	/** The logger */
	private Logger logger = Logger.getLogger(SetupStaff.class);
	
	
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
			setUserView(request);
			
			// Now forward the user to the staff page
			RequestDispatcher dis = getServletContext().getRequestDispatcher("/ra2/staff.jsp");
			dis.forward(request, response);
		}
		catch (Exception e)
		{
			logger.error("SetupStaff.doPost Exception " + e);
			throw new ServletException(e);
		}
	}
	
	
}
