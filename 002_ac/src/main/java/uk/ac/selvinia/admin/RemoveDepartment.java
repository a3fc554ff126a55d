/*
 * Deletes the department whose id comes in the deptId parameter, if one exists, then forwards to
 * the department setup action so the page is rebuilt. GET and POST behave the same, and any
 * failure is logged and rethrown as a ServletException.
 */
package uk.ac.selvinia.admin;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Department;
import uk.ac.welrolor.Repository;

public class RemoveDepartment extends AdminStaffServlet {

	// Set up the logging object
	private Logger logger = Logger.getLogger(RemoveDepartment.class);

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
			doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		try {
			// The inherited check runs before any lookup or delete.
			checkUserView(request);

			// A missing or empty deptId skips the delete but still forwards.
			if (request.getParameter("deptId") != null && request.getParameter("deptId").length() > 0) {
				Department dept = Repository.getInstance().getDepartments().find(new Integer(request.getParameter("deptId")));
				// An unknown id is ignored without an error.
				if (dept != null) {
					Repository.getInstance().getDepartments().delete(dept);
				}
			}
			RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/setupDepartments");
			dis.forward(request, response);
		} catch (Exception e) {
			logger.error("RemoveDepartment.doPost Exception " + e);
			throw new ServletException(e);
		}
	}
}
