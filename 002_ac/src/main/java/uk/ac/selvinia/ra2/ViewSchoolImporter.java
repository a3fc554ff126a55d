/*
 * Forwards every GET or POST unchanged to the school import JSP. Any failure during forwarding is
 * logged and then rethrown as a ServletException.
 */
package uk.ac.selvinia.ra2;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ViewSchoolImporter extends HttpServlet{
	private Logger logger = Logger.getLogger(ViewImporter.class);

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// GET requests are handled exactly like POST.
		doPost(request,response);
	}
	
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		try {

			System.out.println("ViewImporter.doPost");
			RequestDispatcher dis = getServletContext().getRequestDispatcher("/ra2/import_schools.jsp");
			dis.forward(request,response);
		} catch ( Exception e )
		{
			logger.error("ViewImporter.doPost Exception "+e);
			throw new ServletException (e);
		}
	}


}
