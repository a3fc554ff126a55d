package uk.ac.selvinia.ra2;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Show a page to allow the user to select files for import
 */
public class ViewImporter extends HttpServlet
{
	/** The logger */
	private Logger logger = Logger.getLogger(ViewImporter.class);
	
	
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
			System.out.println("ViewImporter.doPost");
			// Now forward the user to the import page
			RequestDispatcher dis = getServletContext().getRequestDispatcher("/ra2/import_files.jsp");
			dis.forward(request, response);
		}
		catch (Exception e)
		{
			logger.error("ViewImporter.doPost Exception " + e);
			throw new ServletException(e);
		}
	}
	
	
}
