/*
 * Loads the departments in hierarchical form and forwards to the departments admin page, after the
 * inherited check; errors are logged and rethrown as a ServletException.
 */
package uk.ac.selvinia.admin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Repository;

public class SetupDepartments extends AdminStaffServlet {

	// Set up the logging object
	private Logger logger = Logger.getLogger(SetupDepartments.class);

	protected void doGet(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException {
			doPost(request, response);
	}
 
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
        
		try {
			checkUserView(request);
			// The page reads the list from the "depts" request attribute.
			request.setAttribute("depts",Repository.getInstance().getDepartments().getHierarchicalDepartments());
			getServletContext().getRequestDispatcher("/admin/departments.jsp").forward(request,response);
		} catch (Exception e) {
			logger.error("SetupDepartments.doPost Exception " + e);
			throw new ServletException(e);
		}
	}
}
