/*
 * Flips a staff member's RAE flag and then forwards the same request to /action/setupStaffMembers
 * to rebuild the staff list. The staffId parameter names the member. If it is missing or empty, or
 * if find returns null, nothing changes but the forward still happens.
 */
package uk.ac.selvinia.admin;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;

/** Process changes to staff member RAE status */
public class StaffMemberRAE extends AdminStaffServlet {
    private Logger logger = Logger.getLogger(StaffMemberRAE.class);

    protected void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {	
    	// GET runs the same toggle as POST.
    	doPost(request, response);
	}	
    
    protected void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        try {    
            checkUserView(request);
            
            if (request.getParameter("staffId") != null && request.getParameter("staffId").length() > 0) {
                StaffMember staffMember = Repository.getInstance().getStaff().find(
                        new Integer(request.getParameter("staffId")));
                
                if (staffMember != null) {
                    // Each request inverts the current value, so two requests with the same
                    // staffId return the flag to where it started. update then writes the changed
                    // member back through the repository.
                    staffMember.setRae(!staffMember.isRae());
                    Repository.getInstance().getStaff().update(staffMember);
                }
            } 
            
            // back to setting up staff members
            RequestDispatcher dis = getServletContext()
                .getRequestDispatcher("/action/setupStaffMembers");
            // A server-side forward keeps the original parameters, so the staff list servlet
            // receives them too.
            dis.forward(request, response);
        } catch (Exception e) {
            logger.error("StaffMemberRAE.doPost Exception " + e);
            throw new ServletException(e);
        }
    }
}
