/*
 * Builds the staff admin page. It stores all hierarchical departments and all units of assessment
 * for the page, then picks staff by the departmentId or uoaId parameter. When neither parameter is
 * present, it uses the session user's own department or unit. The chosen list is sorted by name
 * and forwarded to the staff page, with an error message when there is no list.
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

import uk.ac.valsario.StaffNameComparator;
import uk.ac.welrolor.Department;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.UnitOfAssessment;
import uk.ac.welrolor.User;

public class SetupStaff extends AdminStaffServlet {

	// Set up the logging object
	private Logger logger = Logger.getLogger(SetupStaff.class);

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
			doPost(request, response);
	}
 
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {

		try {
			checkUserView(request);

			String deptId = request.getParameter("departmentId");
			String uoaId = request.getParameter("uoaId");
			
			List depts = Repository.getInstance().getDepartments().getHierarchicalDepartments();
			request.setAttribute("depts", depts);
			List uoas = Repository.getInstance().getUoas().getAll();
			request.setAttribute("uoas", uoas);
			List staff = new ArrayList();

			// With no departments, neither staff nor errors is set; the page gets only depts and
			// uoas.
			if (!depts.isEmpty()) {

				Department dept = null;

				// If nothing is selected, fall back to the user's own department or unit of assessment
				if (deptId == null && uoaId == null) {
					// The session attribute "userId" must hold an Integer, or the cast fails.
					Integer userId = (Integer)request.getSession().getAttribute("userId");
					User user = Repository.getInstance().getUsers().find(userId);
					
					// When the user has both a department and a unit, the department wins.
					if (user != null && user.getDepartmentId() != null) {
						dept = Repository.getInstance().getDepartments().find(user.getDepartmentId());
						if (dept != null) {
							staff = dept.getStaff();
						}
						// The id is stored even if the department lookup found nothing, so the
						// page can still mark the selection.
						request.setAttribute("deptId", user.getDepartmentId());
					} else if (user != null && user.getUoaId() != null) {
						UnitOfAssessment uoa = Repository.getInstance().getUoas().find(user.getUoaId());
						if (uoa != null) {
							staff = uoa.getStaff();
						}
						request.setAttribute("uoaId", user.getUoaId());
					}
				} else if (deptId != null && deptId.length() > 0) {
					dept = Repository.getInstance().getDepartments().find(new Integer(deptId));
					if (dept != null) {
						staff = dept.getStaff();
					}
					request.setAttribute("deptId", deptId);
				} else if (uoaId != null && uoaId.length() > 0) {
					UnitOfAssessment uoa = Repository.getInstance().getUoas().find(new Integer(uoaId));
					if (uoa != null) {
						staff = uoa.getStaff();
					}
					request.setAttribute("uoaId", uoaId);
				}

				// Whenever a department was resolved, by either branch, staff is read from it
				// again.
				if (dept != null) {
					staff = dept.getStaff();
				}

				// staff starts as an empty list, so the error branch runs only when getStaff
				// returned null; an empty list is sorted and passed on.
				if (staff != null) {
					// Collections.sort reorders the list returned by getStaff itself.
					Collections.sort(staff, new StaffNameComparator());
					request.setAttribute("staff", staff);
				} else {
					List<String> errors = new ArrayList<String>();
					errors.add("There are no matching staff members");
					request.setAttribute("errors", errors);
				}
			}
			getServletContext().getRequestDispatcher("/admin/staff.jsp").forward(request,response);
		} catch (Exception e) {
			logger.error("SetupStaff.doPost Exception " + e);
			throw new ServletException(e);
		}
	}
}
