/*
 * Returns the staff a user may pick from as HTML option elements written as the response text.
 * Admin and power users, and users with no matching staff record, get the staff of the requested
 * department or unit of assessment through generateDisplay, and only if they belong to it. Other
 * users get only their own record, preselected. Each path that lists staff also stores the chosen
 * department or unit in the session and removes the other choice.
 */
package uk.ac.selvinia.ra2;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Department;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;
import uk.ac.welrolor.UnitOfAssessment;
import uk.ac.welrolor.User;

public class GetStaffMembers extends StaffServlet {
    private Logger logger = Logger.getLogger(GetStaffMembers.class);
    
    public GetStaffMembers() {
        super();
    }
    
    public void init(ServletConfig config) throws ServletException {
    }
    
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }
    
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        try {
            String departmentId = request.getParameter("deptId");
            String uoaId = request.getParameter("uoaId");
            String nominalId = request.getParameter("staffId");

            // The user id is read from the session; if no user is found, a ServletException is
            // raised and the catch wraps it again for the container.
            Integer userId = (Integer)request.getSession().getAttribute("userId");
            User user = Repository.getInstance().getUsers().find(userId);
            if (user == null) {
                throw new ServletException("There is no user logged in");
            }
            
            response.setContentType("text/xml; charset=UTF-8");
            // Admin and power users always get the list view, even when they also have a staff
            // record.
            if (user.isAdminUser() || user.isPowerUser()) {
                // generate the string
                String display = generateDisplay(departmentId, user, request, nominalId, uoaId);
                // and respond
                response.getWriter().write(display);
            } else {
                // if the user is identified as a member of staff, get the single staff record
                StaffMember staffMember = Repository.getInstance().getStaff().findByUun(user.getUun());
                if (staffMember != null) {
                    response.getWriter().write(displayStaff(user, request, staffMember));
                } else {
                    // generate the string
                    String display = generateDisplay(departmentId, user, request, nominalId, uoaId);
                    // and respond
                    response.getWriter().write(display);
                }
            }
                
            response.setHeader("Cache-Control", "no-cache");
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (Exception e) {
            logger.error("GetStaffMembers Exception " + e);
            throw new ServletException(e);
        }
    }
    
    /**
     * Department takes precedence over unit of assessment. An empty value or the literal
     * "undefined" counts as absent, and with neither the answer is an empty string.
     */
    private String generateDisplay(String departmentId, User user, HttpServletRequest request,
            String staffId, String uoaId) throws Exception {
        String result = "";
        if (departmentId != null && departmentId.length() > 0 && !departmentId.equals("undefined")) {
            result = displayDepartmentStaff(departmentId, user, request, staffId);
        } else if (uoaId != null && uoaId.length() > 0 && !uoaId.equals("undefined")) {
            result = displayUoaStaff(user, uoaId, request, staffId);
        }
        return result;
    }

    /**
     * Lists the unit's staff only when the requested id equals the user's own uoaId. Otherwise, or
     * for an unknown unit or one with no staff, the answer is empty. A non-numeric uoaId makes new
     * Integer throw. staffId marks its option, e.g. "12" gives <option value="12" selected
     * >Surname. Forename</option>, with plain options for the rest.
     */
    private String displayUoaStaff(User user, String uoaId,
            HttpServletRequest request, String staffId) throws Exception {
        if ((user.getUoaId() != null) && user.getUoaId().equals(new Integer(uoaId))) {
            UnitOfAssessment uoa = Repository.getInstance().getUoas().find(new Integer(uoaId));
            if (uoa != null) {
                request.getSession().setAttribute("chosenUoaId", uoa.getId());
                request.getSession().removeAttribute("chosenDeptId");
                // generate the string
                StringBuffer output = new StringBuffer();
                List staffList = uoa.getStaff();
                if (!staffList.isEmpty()) {
                    Iterator iter = staffList.iterator();
                    while(iter.hasNext()) {
                        StaffMember sm = (StaffMember)iter.next();
                        output.append("<option value=\"").append(sm.getId()).append("\"");
                        if (sm.getId().toString().equals(staffId)) {
                            output.append(" selected ");
                        }
                        output.append(">");
                        output.append(sm.getSurname()).append(". ").append(sm.getForename());
                        output.append("</option>");
                    }
                    return output.toString();
                }
            }
        }
        return "";
    }

    /**
     * Builds the same output as displayUoaStaff, but the department id must be among the user's
     * departmentIds, and a null staff list is treated like an empty one.
     */
    private String displayDepartmentStaff(String departmentId, User user,
            HttpServletRequest request, String staffId) throws Exception {
        Integer deptId = new Integer(departmentId);
        if ((user.getDepartmentIds() != null) && user.getDepartmentIds().contains(deptId)) {
            Department department = Repository.getInstance().getDepartments().find(deptId);
            if (department != null) {
                request.getSession().setAttribute("chosenDeptId", department.getId());
                request.getSession().removeAttribute("chosenUoaId");
                
                StringBuffer output = new StringBuffer();
                List staffList = department.getStaff();
                if ((staffList != null) && (!staffList.isEmpty())) {
                    Iterator iter = staffList.iterator();
                    while(iter.hasNext()) {
                        StaffMember sm = (StaffMember)iter.next();
                        output.append("<option value=\"").append(sm.getId()).append("\"");
                        if (sm.getId().toString().equals(staffId)) {
                            output.append(" selected ");
                        }
                        output.append(">");
                        output.append(sm.getSurname()).append(". ").append(sm.getForename());
                        output.append("</option>");
                    }
                    return output.toString();
                }
            }
        }
        return "";
    }
    
    /**
     * Builds the single preselected option for the user's own record. The session choice follows
     * the user's department if set, else the user's unit, and is left unchanged when the user has
     * neither.
     */
    private String displayStaff(User user, HttpServletRequest request, StaffMember staffMember) {
        if (user.getDepartmentId() != null) {
            request.getSession().setAttribute("chosenDeptId", user.getDepartmentId());
            request.getSession().removeAttribute("chosenUoaId");
        } else if (user.getUoaId() != null) {
            request.getSession().setAttribute("chosenUoaId", user.getUoaId());
            request.getSession().removeAttribute("chosenDeptId");
        }
        StringBuffer output = new StringBuffer();
        output.append("<option value=\"").append(staffMember.getId()).append("\"");
        output.append(" selected ");
        output.append(">");
        output.append(staffMember.getSurname()).append(". ").append(staffMember.getForename());
        output.append("</option>");
        return output.toString();
    }

}
