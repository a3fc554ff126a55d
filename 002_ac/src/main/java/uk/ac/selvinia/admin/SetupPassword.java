/*
 * Looks up the user named by editUserId and forwards to the password page with it in the
 * "userItem" attribute. GET and POST behave alike, and failures are logged and rethrown as a
 * ServletException.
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

public class SetupPassword extends AdminStaffServlet {


	// Set up the logging object
	private Logger logger = Logger.getLogger(SetupPassword.class);


	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {		
		try {
			checkUserView(request);

			User userItem = null;
			// Only absence is checked here: a missing editUserId leaves userItem null, while an
			// empty or non-numeric value makes new Integer throw and ends in the catch block.
			if (request.getParameter("editUserId") != null) {
				userItem = Repository.getInstance().getUsers().find(new Integer(request.getParameter("editUserId")));
			}
			// The attribute is set even when it is null, so the page gets null for an unknown or
			// missing user.
			request.setAttribute("userItem", userItem);

			RequestDispatcher dis = getServletContext().getRequestDispatcher("/admin/password.jsp");
			dis.forward(request, response);

        } catch (Exception e) {
			logger.error("ViewUser.doPost Exception " + e);
            throw new ServletException(e);
        }
	}
}
