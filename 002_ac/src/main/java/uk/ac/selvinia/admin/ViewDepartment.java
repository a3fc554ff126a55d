/*
 * Prepares the department edit page. If deptId is given, that department is looked up and put in
 * the "department" attribute; otherwise the attribute is null. The hierarchical department list
 * goes in "departments", and after checkUserView the request is forwarded to
 * /admin/department.jsp.
 */
package uk.ac.selvinia.admin;

import java.io.IOException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Department;
import uk.ac.welrolor.Repository;

/** View department and editing */
public class ViewDepartment extends AdminStaffServlet {
    private Logger logger = Logger.getLogger(ViewDepartment.class);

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
            
            Department department = null;
            
            // An absent or empty deptId leaves department null. A non-numeric one makes new
            // Integer throw, which the catch logs and wraps in a ServletException.
            if (request.getParameter("deptId") != null && request.getParameter("deptId").length() > 0) {
                department = Repository.getInstance().getDepartments().find(new Integer(request.getParameter("deptId")));
            }
            
            request.setAttribute("department", department);
            
            // The full hierarchy is loaded whichever department is chosen, including when none is.
            List depts = Repository.getInstance().getDepartments().getHierarchicalDepartments();
            
            request.setAttribute("departments", depts);
            
            RequestDispatcher dis = getServletContext()
                .getRequestDispatcher("/admin/department.jsp");
            dis.forward(request, response);
        } catch (Exception e) {
            logger.error("ViewUser.doPost Exception " + e);
            throw new ServletException(e);
        }
    }
}
