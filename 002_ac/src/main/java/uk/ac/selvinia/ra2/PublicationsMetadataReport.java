/*
 * Prepares the publications metadata spreadsheet page for a department or unit of assessment.
 * doPost resolves the chosen group from the request parameters. Admin and power users are
 * forwarded to the xls JSP with that group's staff and every repository metadata type; all other
 * users get a 403.
 */
package uk.ac.selvinia.ra2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Department;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.UnitOfAssessment;
import uk.ac.welrolor.User;

public class PublicationsMetadataReport extends PublicationsReport {
    private Logger logger = Logger.getLogger(PublicationsMetadataReport.class);
    
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }
    
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            List staffList = new ArrayList();
            Department department = null;
            UnitOfAssessment uoa = null;
            
            setUserView(request);
            
            // get the logged in user
            Integer userId = (Integer)request.getSession().getAttribute("userId");
            User user = Repository.getInstance().getUsers().find(userId);
            
            // A non-empty department parameter wins over uoa. Whichever is used must be numeric,
            // or new Integer throws and the request fails with a ServletException.
            if ((request.getParameter("department") != null && request.getParameter("department").length() > 0)) {
                Integer departmentId = new Integer(request.getParameter("department"));
                department = Repository.getInstance().getDepartments().find(departmentId);
                
                if (department != null) {
                    // The attribute names differ by group: "departmentId" for a department, "uoa"
                    // for a unit. An unknown id sets neither.
                    request.setAttribute("departmentId", department.getId());
                }
             
            } else if ((request.getParameter("uoa") != null && request.getParameter("uoa").length() > 0)) {
                Integer uoaId = new Integer(request.getParameter("uoa"));
                uoa = Repository.getInstance().getUoas().find(uoaId);
                
                if (uoa != null) {
                    request.setAttribute("uoa", uoa.getId());
                }
            }
            
            // staffList is still the empty list created above, so this test turns only on the
            // user's role.
            if (staffList.isEmpty() && (user.isAdminUser() || user.isPowerUser())) {
                // If neither a department nor a unit was found, the empty list is forwarded and
                // the report lists no staff.
                if (department != null) {
                    staffList = department.getStaff();
                    
                } else if (uoa != null) {
                    staffList = uoa.getStaff();
                }

                request.setAttribute("staffMembers", staffList);
                request.setAttribute("metadataTypes", Repository.getInstance().getMetadataTypes().getAll());
                
                // forward to the report jsp
                RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/ra2/publications_xls.jsp");
                dispatcher.forward(request, response);
            } else {
                response.sendError(HttpServletResponse.SC_FORBIDDEN);
            }
            
        } catch (Exception e) {
            logger.error("PublicationsMetadataReport.doPost Exception " + e);
            throw new ServletException(e);
        }
    }

}
