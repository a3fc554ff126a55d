package uk.ac.selvinia.ra2;

import java.io.IOException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;

/**
 * Show the esteem entries of a member of staff
 */
public class ViewEsteem extends HttpServlet
{
	/** The logger */
	private Logger logger = Logger.getLogger(ViewEsteem.class);
	
	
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
			// Find the staff member from the id given
			Integer staffId = new Integer(request.getParameter("staffId"));
			StaffMember staffMember = Repository.getInstance().getStaff().find(staffId);
			if (staffMember == null)
			{
				throw new ServletException("No staff member found matching id " + staffId);
			}
			
			// Find any esteems involving the staff
			List raeEsteems = Repository.getInstance().getEsteems().findByStaff(staffMember.getId(), true);
			List nonRaeEsteems = Repository.getInstance().getEsteems().findByStaff(staffMember.getId(), false);
			
			request.setAttribute("staffMember", staffMember);
			request.setAttribute("raeEsteems", raeEsteems);
			request.setAttribute("nonRaeEsteems", nonRaeEsteems);
			
			// Now forward the user to the staff esteem page
			RequestDispatcher dis = getServletContext().getRequestDispatcher("/ra5/staff_esteem.jsp");
			dis.forward(request, response);
		}
		catch (Exception e)
		{
			logger.error("SelectPublications.doPost Exception " + e);
			throw new ServletException(e);
		}
	}
	
	
}
