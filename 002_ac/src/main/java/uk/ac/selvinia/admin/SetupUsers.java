/*
 * Builds the user list page, choosing which users to show from request parameters or, failing
 * those, from the logged-in user's own record. After checkUserView it puts the hierarchical
 * department list and all UOAs into the request, picks a user list, sorts it by UserNameComparator
 * and forwards to /admin/users.jsp. The choice is made in this order: departmentId, then uoaId,
 * then all users. "deptId" or "uoaId" is set to match whichever filter was used.
 */
package uk.ac.selvinia.admin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.valsario.UserNameComparator;
import uk.ac.welrolor.Department;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.UnitOfAssessment;
import uk.ac.welrolor.User;

/** Set up the users list page */
public class SetupUsers extends AdminStaffServlet {
    private Logger logger = Logger.getLogger(SetupUsers.class);

    /** Handle HTTP GET request */
    @Override
	protected void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {	
    	doPost(request, response);
	}
    
    /** Handle HTTP POST request */
    @Override
	protected void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        try {    
            checkUserView(request);
            
            String departmentId = request.getParameter("departmentId");
            String uoaId = request.getParameter("uoaId");
                        
            List depts = Repository.getInstance().getDepartments().getHierarchicalDepartments();
            
            request.setAttribute("depts", depts);
            request.setAttribute("uoas", Repository.getInstance().getUoas().getAll());
            
            // With no departments at all, the filters are skipped and every user is listed, even
            // if departmentId or uoaId was sent.
            if (!depts.isEmpty()) {
                List users = null;
                Object msg = null;
                // nothing selected
                if (departmentId == null && uoaId == null) {
                    // see if we can infer something from request session
                    Integer userId = (Integer) request.getSession().getAttribute("userId");
                    
                    // The session's userId picks the default filter: the user's department if set,
                    // else their UOA. With neither, users stays null and the full list is used
                    // below.
                    User user = Repository.getInstance().getUsers().find(userId);
                    if (user != null && user.getDepartmentId() != null) {
                        Department dept = Repository.getInstance().getDepartments().find(user.getDepartmentId());
                        users = dept == null ? new ArrayList() : dept.getUsers();
                        request.setAttribute("deptId", user.getDepartmentId());
                    } else if (user != null && user.getUoaId() != null) {
                        UnitOfAssessment uoa = user.getUoa();
                        users = uoa == null ? new ArrayList() : uoa.getUsers();
                        request.setAttribute("uoaId", user.getUoaId());
                    }
                } else if (departmentId != null && departmentId.length() > 0) {
                    Department dept = Repository.getInstance().getDepartments().find(new Integer(departmentId));
                    // An unknown id gives an empty list rather than null, so the page shows no
                    // users instead of everyone.
                    users = dept == null ? new ArrayList() : dept.getUsers();
                    request.setAttribute("deptId", departmentId);
                } else if (uoaId != null && uoaId.length() > 0) {
                    UnitOfAssessment uoa = Repository.getInstance().getUoas().find(new Integer(uoaId));
                    users = uoa == null ? new ArrayList() : uoa.getUsers();
                    request.setAttribute("uoaId", uoaId);
                }
                // users is null only when no branch picked a list; in that case every user is
                // shown.
                if (users != null) {
                    // The sort happens in place on the list that the department or UOA returned.
                    Collections.sort(users, new UserNameComparator());   
                    request.setAttribute("users", users);
                } else {
                    List allUsers = Repository.getInstance().getUsers().getAll();
                    Collections.sort(allUsers, new UserNameComparator());
                    request.setAttribute("users", allUsers);
                }
            } else {
                List allUsers = Repository.getInstance().getUsers().getAll();
                Collections.sort(allUsers, new UserNameComparator());
                
                request.setAttribute("users", allUsers); 
            }
            getServletContext().getRequestDispatcher("/admin/users.jsp").forward(request, response);

        } catch (Exception e) {
            logger.error("SetupUsers.doPost Exception " + e);
            throw new ServletException(e);
        }
    }
}
