/*
 * Logs the user out of this application only. The session's user id is removed and logged, the
 * session is invalidated, and the browser is redirected to the index page.
 */
package uk.ac.selvinia;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import uk.ac.selvinia.ra2.StaffServlet;

public class Logout extends StaffServlet {

	private static Logger logger = Logger.getLogger(Logout.class); 

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws javax.servlet.ServletException,
			java.io.IOException {

		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws javax.servlet.ServletException,
			java.io.IOException {
		try {
			// Read before removal so that the log entry can still show which user left.
			Object userId = request.getSession().getAttribute("userId");
			request.getSession().removeAttribute("userId");
			request.removeAttribute("user");

			logger.info("Logout id [" + userId + "] "
					+ request.getSession().getId() + " has logged out");

			// The session is invalidated only after the log line has read its id.
			HttpSession session = request.getSession();
			if (session != null) {
				session.invalidate();
			}
			response.sendRedirect(response.encodeRedirectURL(request
					.getContextPath() + "/index.jsp"));
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
}
