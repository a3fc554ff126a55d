/*
 * Deletes the user named by the editUserId parameter when one is found, then forwards to the user
 * setup action to show the updated list. GET and POST follow one path, and failures are logged and
 * wrapped in a ServletException.
 */
package uk.ac.selvinia.admin;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Repository;
import uk.ac.welrolor.User;

public class RemoveUser extends AdminStaffServlet {

	// Set up the logging object
	private Logger logger = Logger.getLogger(RemoveUser.class);

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
			doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		try {
			// The inherited check runs before the user is looked up.
			checkUserView(request);

			// A missing or empty editUserId skips the delete but still forwards.
			if (request.getParameter("editUserId") != null && request.getParameter("editUserId").length() > 0) {
				User user = Repository.getInstance().getUsers().find(new Integer(request.getParameter("editUserId")));
				// An id that matches no user is ignored.
				if (user != null) {
					Repository.getInstance().getUsers().delete(user);
				}
			}
			RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/setupUsers");
			dis.forward(request, response);
		} catch (Exception e) {
			logger.error("RemoveUser.doPost Exception " + e);
			throw new ServletException(e);
		}
	}
}
