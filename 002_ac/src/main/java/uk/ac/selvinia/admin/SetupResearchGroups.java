/*
 * Fetches every research group, stores the list under "researchGroups" and forwards to the
 * research groups admin page. The inherited check runs first, GET goes through doPost, and any
 * exception is logged and rethrown as a ServletException.
 */
package uk.ac.selvinia.admin;

import java.io.IOException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Repository;

public class SetupResearchGroups extends AdminStaffServlet {

	// Set up the logging object
	private Logger logger = Logger.getLogger(SetupResearchGroups.class);

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
			doPost(request, response);
	}
 
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
        
		try {
			checkUserView(request);

			// The list is passed to the page unfiltered.
			List researchGroups = Repository.getInstance().getResearchGroups().getAll();
			request.setAttribute("researchGroups", researchGroups);
			RequestDispatcher dis = getServletContext().getRequestDispatcher("/admin/research_groups.jsp");
			dis.forward(request, response);

        } catch (Exception e) {
			logger.error("SetupResearchGroups.doPost Exception " + e);
            throw new ServletException(e);
        }		
	}
}
