/*
 * Deletes the research group named by the researchId parameter, if it exists, then forwards to the
 * research group setup action, which rebuilds the list. GET and POST share one path, and failures
 * are logged and wrapped in a ServletException.
 */
package uk.ac.selvinia.admin;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Repository;
import uk.ac.welrolor.ResearchGroup;

public class RemoveResearch extends AdminStaffServlet {

	// Set up the logging object
	private Logger logger = Logger.getLogger(RemoveResearch.class);

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
			doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		try {
			// The inherited check runs first, before anything is read or deleted.
			checkUserView(request);

			// A missing or empty researchId leaves the data alone but still forwards.
			if (request.getParameter("researchId") != null && request.getParameter("researchId").length() > 0) {
				ResearchGroup research = Repository.getInstance().getResearchGroups().find(new Integer(request.getParameter("researchId")));
				// An id with no matching group is ignored.
				if (research != null) {
					Repository.getInstance().getResearchGroups().delete(research);
				}
			}
			RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/setupResearchGroups");
			dis.forward(request, response);
		} catch (Exception e) {
			logger.error("RemoveResearch.doPost Exception " + e);
			throw new ServletException(e);
		}
	}
}
