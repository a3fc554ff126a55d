/*
 * Prepares the unit of assessment edit page. After checkUserView, a uoaId parameter selects the
 * UOA stored in "uoa", which is null when the parameter is absent or empty. The hierarchical
 * department list is stored in "departments", and the request is forwarded to /admin/uoa.jsp.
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
import uk.ac.welrolor.UnitOfAssessment;

/** View unit of assessment editing */
public class ViewUoa extends AdminStaffServlet {
    private Logger logger = Logger.getLogger(ViewUoa.class);

    /** Handle HTTP GET request */
    @Override
	protected void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {	
    	// GET is handled just as POST.
    	doPost(request, response);
	}
    
    /** Handle HTTP POST request */
    @Override
	protected void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        try {    
            checkUserView(request);
            
            UnitOfAssessment uoa = null;
            
            // An empty uoaId is treated like a missing one. A non-numeric value makes new Integer
            // throw NumberFormatException, which is logged and rethrown as a ServletException.
            if (request.getParameter("uoaId") != null && request.getParameter("uoaId").length() > 0) {
                uoa = Repository.getInstance().getUoas().find(new Integer(request.getParameter("uoaId")));
            }
                
            request.setAttribute("uoa", uoa);
                
            // The department hierarchy is loaded regardless of which UOA, if any, was found.
            List depts = Repository.getInstance().getDepartments().getHierarchicalDepartments();
            
            request.setAttribute("departments", depts);
                
            RequestDispatcher dis = getServletContext()
                .getRequestDispatcher("/admin/uoa.jsp");
            dis.forward(request, response);
        } catch (Exception e) {
            logger.error("ViewUoa.doPost Exception " + e);
            throw new ServletException(e);
        }
    }
}
