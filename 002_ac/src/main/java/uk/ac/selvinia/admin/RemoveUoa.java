/*
 * Deletes the unit of assessment named by the uoaId parameter when it exists and then forwards to
 * the uoa setup action for the refreshed list. GET goes through doPost, and any exception is
 * logged and rethrown as a ServletException.
 */
package uk.ac.selvinia.admin;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Repository;
import uk.ac.welrolor.UnitOfAssessment;

public class RemoveUoa extends AdminStaffServlet {

	// Set up the logging object
	private Logger logger = Logger.getLogger(RemoveUoa.class);

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
			doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		try {
			// The inherited check is made before any lookup or delete.
			checkUserView(request);

			// A missing or empty uoaId skips the delete; the forward still happens.
			if (request.getParameter("uoaId") != null && request.getParameter("uoaId").length() > 0) {
				UnitOfAssessment uoa = Repository.getInstance().getUoas().find(new Integer(request.getParameter("uoaId")));
				// An unknown id is passed over without an error.
				if (uoa != null) {
					Repository.getInstance().getUoas().delete(uoa);
				}
			}
			RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/setupUoas");
			dis.forward(request, response);
		} catch (Exception e) {
			logger.error("RemoveUoa.doPost Exception " + e);
			throw new ServletException(e);
		}
	}
}
