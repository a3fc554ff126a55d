/*
 * Creates or updates a unit of assessment from an admin form that carries a description, the
 * unit's own uoaId and any number of selected department ids. A missing description sends the user
 * back to the unit's view with an error list. Otherwise setData fills the unit, and the repository
 * updates the unit with that id, or inserts a new one when uoaId is empty, before forwarding to
 * the setup page.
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

import uk.ac.welrolor.Repository;
import uk.ac.welrolor.UnitOfAssessment;

public class EditUoa extends AdminStaffServlet
{
  private Logger logger = Logger.getLogger(EditUoa.class);

  protected void doGet(HttpServletRequest request,
                       HttpServletResponse response)
    throws ServletException, IOException
  {
    doPost(request, response);
  }

  protected void doPost(HttpServletRequest request,
    HttpServletResponse response)
    throws ServletException, IOException
  {
    try
    {
      checkUserView(request);

      String description = request.getParameter("description");
      String[] deptIds = request.getParameterValues("deptIds");
      String uoaId = request.getParameter("uoaId");

      List errors = new ArrayList();
      if (description == null || description.length()==0)
      {
        errors.add("Unit of Assessment name is mandatory");
      }

      if (!errors.isEmpty())
      {
        request.setAttribute("errors", errors);
        request.setAttribute("uoaId", uoaId);
        RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/viewUoa");
        dis.forward(request, response);
        return;
      }

      if (uoaId != null && uoaId.length()>0)
      {
        // If no unit has this id nothing is saved, but the request still forwards to the setup
        // page.
        UnitOfAssessment uoa = Repository.getInstance().getUoas().find(new Integer(uoaId));
        if (uoa != null)
        {
          setData(uoa, description, deptIds);
          Repository.getInstance().getUoas().update(uoa);
        }
      }
      else
      {
        UnitOfAssessment uoa = new UnitOfAssessment();
        setData(uoa, description, deptIds);
        Repository.getInstance().getUoas().insert(uoa);
      }

      RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/setupUoas");
      dis.forward(request, response);
    }
    catch (Exception e)
    {
      logger.error("EditUoa.doPost Exception " + e);
      throw new ServletException(e);
    }
  }

  private void setData(UnitOfAssessment uoa, String description, String[] deptIds)
  {
    uoa.setDescription(description);

    // no departments selected means no "deptIds" values at all
    List deptIdList = new ArrayList();
    if (deptIds != null && deptIds.length > 0)
    {
      for (int i = 0; i < deptIds.length; i++)
      {
        String deptId = deptIds[i];
        deptIdList.add(new Integer(deptId));
      }
    }
    // The department list is always replaced, so submitting with none ticked clears them. Values
    // such as "2" and "4" become [2, 4], and a non-numeric value throws and surfaces as a
    // ServletException from doPost.
    uoa.setDepartmentIds(deptIdList);
  }
}
