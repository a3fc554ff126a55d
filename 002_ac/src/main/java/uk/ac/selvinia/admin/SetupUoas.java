/*
 * Builds the unit of assessment list page. After checkUserView, it loads every UOA from the
 * repository singleton, sorts them with UnitOfAssessmentDescriptionComparator and forwards to
 * /admin/uoas.jsp with the list in the "uoas" attribute. GET and POST do the same work, and any
 * exception is logged and rethrown as a ServletException.
 */
package uk.ac.selvinia.admin;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.valsario.UnitOfAssessmentDescriptionComparator;
import uk.ac.welrolor.Repository;

/** Set up the UOAs list page */
public class SetupUoas extends AdminStaffServlet {
    private Logger logger = Logger.getLogger(SetupUoas.class);

    /** Handle HTTP GET request */
    @Override
	protected void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {	
    	// GET is handled exactly as POST, so a plain link and a form submission produce the same
    	// page.
    	doPost(request, response);
	}
    
    /** Handle HTTP POST request */
    @Override
	protected void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        try {    
            checkUserView(request);
                  
            List uoas = Repository.getInstance().getUoas().getAll();
            // Collections.sort reorders the list returned by getAll in place, so the JSP receives
            // it in comparator order.
            Collections.sort(uoas, new UnitOfAssessmentDescriptionComparator());
            
            request.setAttribute("uoas", uoas);

            RequestDispatcher dis = getServletContext()
                .getRequestDispatcher("/admin/uoas.jsp");
            dis.forward(request, response);

        } catch (Exception e) {
            logger.error("SetupUoas.doPost Exception " + e);
            throw new ServletException(e);
        }
    }
}
