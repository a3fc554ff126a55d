/*
 * Prepares the user edit page. After checkUserView it stores the user named by editUserId as
 * "userItem" (null when the parameter is absent or empty), all UOAs as "uoas", and the
 * hierarchical departments as "departments". The departmentId and uoaId parameters are copied
 * unchanged into attributes of the same names before the forward to /admin/user.jsp.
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
import uk.ac.welrolor.User;

/** View user details and editing */
public class ViewUser extends AdminStaffServlet {
    private Logger logger = Logger.getLogger(ViewUser.class);

    /** Handle HTTP GET request */
    @Override
	protected void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {	
    	// GET follows the POST path.
    	doPost(request, response);
	}
    
    /** Handle HTTP POST request */
    @Override
	protected void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        try {    
            checkUserView(request);
            
            User userItem = null;
            
            // find the user to edit based on request parameter
            if (request.getParameter("editUserId") != null && 
                    request.getParameter("editUserId").length() > 0) {
                
                // A non-numeric editUserId makes new Integer throw NumberFormatException, which
                // the catch logs and rethrows as a ServletException.
                userItem = Repository.getInstance().getUsers()
                    .find(new Integer(request.getParameter("editUserId")));
            }
            
            request.setAttribute("userItem", userItem);
            
            // This list goes to the page in the order getAll returns it, with no sort applied.
            request.setAttribute("uoas", Repository.getInstance().getUoas().getAll());
            
            List depts = Repository.getInstance().getDepartments().getHierarchicalDepartments();    
            
            request.setAttribute("departments", depts);
            
            // pass the selected dept / uoa through to the page
            String editDepartmentId = request.getParameter("departmentId");
            String editUoaId = request.getParameter("uoaId");
            
            // Both values are raw strings and are null when not sent. No parsing or lookup is done
            // here, so any value reaches the page as given.
            request.setAttribute("departmentId", editDepartmentId);
            request.setAttribute("uoaId", editUoaId);
            
            RequestDispatcher dis = getServletContext()
                .getRequestDispatcher("/admin/user.jsp");
            dis.forward(request, response);
        } catch (Exception e) {
            logger.error("ViewUser.doPost Exception " + e);
            throw new ServletException(e);
        }
    }
}
