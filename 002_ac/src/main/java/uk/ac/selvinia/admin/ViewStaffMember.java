/*
 * Prepares the staff member page. After checkUserView, a staffId parameter selects the member
 * stored in "staffMember", which is null when the id is absent or empty. The hierarchical
 * department list is added as "departments", and the request is forwarded to
 * /admin/staff_member.jsp.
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
import uk.ac.welrolor.StaffMember;

/** View staff member */
public class ViewStaffMember extends AdminStaffServlet {
    private Logger logger = Logger.getLogger(ViewStaffMember.class);

    /** Handle HTTP GET request */
    @Override
    protected void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {	
    	// GET behaves exactly as POST.
    	doPost(request, response);
	}
    
    /** Handle HTTP POST request */
    @Override
    protected void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        try {    
            checkUserView(request);
            
            StaffMember staffMember = null;
            
            // Both a null and an empty staffId skip the lookup. A non-numeric one makes new
            // Integer throw, and the catch wraps that in a ServletException.
            if (request.getParameter("staffId") != null && request.getParameter("staffId").length() > 0) {
                staffMember = Repository.getInstance().getStaff().find(new Integer(request.getParameter("staffId")));
            }
            
            request.setAttribute("staffMember", staffMember);
            
            // Departments are loaded whether or not a member was found.
            List depts = Repository.getInstance().getDepartments().getHierarchicalDepartments();
            
            request.setAttribute("departments", depts);
            
            RequestDispatcher dis = getServletContext()
                .getRequestDispatcher("/admin/staff_member.jsp");
            dis.forward(request, response);
        } catch (Exception e) {
            logger.error("ViewUser.doPost Exception " + e);
            throw new ServletException(e);
        }
    }
}
