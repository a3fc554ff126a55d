/*
 * Saves the department form for an admin user. It updates the department named by deptId, or
 * inserts a new one when no id is given, then forwards to the department list. The form values are
 * kept in instance fields so that setDepartmentData can copy them onto the entity.
 */
package uk.ac.selvinia.admin;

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

public class EditDepartment extends AdminStaffServlet {

  private String name;
  private String description;
  private String higherDeptId;
  private Logger logger = Logger.getLogger(EditDepartment.class);

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doPost(request, response);
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      checkUserView(request);
      // The lock covers the field writes and the save, because the fields live on the shared
      // servlet instance; the final forward runs outside it.
      synchronized (this) {
      name = request.getParameter("name");
      description = request.getParameter("description");
      String deptId = request.getParameter("deptId");
      higherDeptId = request.getParameter("higherDeptId");
      // force the name field to be set
      if (name == null || name.length() == 0) {
        List errors = new ArrayList();
        errors.add("Department Name is mandatory");
        request.setAttribute("errors", errors);
        request.setAttribute("deptId", deptId);
        RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/viewDepartment");
        dis.forward(request, response);
        return;
      }
      if (deptId != null && deptId.length() > 0) {
		  Department dept = Repository.getInstance().getDepartments().find(new Integer(deptId));
          // An id that matches no department changes nothing but still forwards to the list.
          if (dept != null) {
             setDepartmentData(dept);
             Repository.getInstance().getDepartments().update(dept);
          }
      } else {
         Department dept = new Department();
         setDepartmentData(dept);
         Repository.getInstance().getDepartments().insert(dept);
      }
      }
      RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/setupDepartments");
      dis.forward(request, response);
    } catch (Exception e) {
      logger.error("EditDepartment.doPost Exception " + e);
      throw new ServletException(e);
    }
  }

  /**
   * Populate the Department data with the input form fields
   */
  private void setDepartmentData(Department dept) {
    dept.setName(name);
    // An empty description leaves the current one in place, so on update the description cannot be
    // cleared through this form.
    if (description.length() > 0) {
      dept.setDescription(description);
    }
    // Empty, missing or 0 all mean no parent and store null; for example, 12 stores 12 as the
    // higher department id.
    if (higherDeptId != null && higherDeptId.length() > 0 && !higherDeptId.equals("0")) {
      dept.setHigherDeptId(new Integer(higherDeptId));
    } else {
      dept.setHigherDeptId(null);
    }
  }
}
