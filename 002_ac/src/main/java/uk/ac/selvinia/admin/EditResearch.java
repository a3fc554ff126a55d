/*
 * Handles the admin form that creates or edits a research group. doGet passes to doPost, which
 * checks the user view and requires a non-empty name. If the name is missing, it forwards back to
 * the research view with the error list. Otherwise it updates the group named by researchId, or
 * inserts a new one, and then forwards to the research group setup page.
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
import uk.ac.welrolor.ResearchGroup;

public class EditResearch extends AdminStaffServlet
{
  private Logger logger = Logger.getLogger(EditResearch.class);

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

      String name = request.getParameter("name");
      String uoaId = request.getParameter("uoaId");
      String researchId = request.getParameter("researchId");

      List errors = new ArrayList();
      if (name == null || name.length()==0)
      {
        errors.add("Research Group name is mandatory");
      }

      if (!errors.isEmpty())
      {
        request.setAttribute("errors", errors);
        // Keeps the id on the request so the view can reload the group being edited; an empty or
        // absent id means a new group.
        request.setAttribute("researchId", researchId);
        RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/viewResearch");
        dis.forward(request, response);
        return;
      }

      // A non-empty researchId means edit. If no group has that id, nothing is saved, but the
      // request still goes on to the setup page.
      if (researchId != null && researchId.length()>0)
      {
        ResearchGroup research = Repository.getInstance().getResearchGroups().find(new Integer(researchId));
        if (research != null)
        {
          setData(research, name, uoaId);
          Repository.getInstance().getResearchGroups().update(research);
        }
      }
      else
      {
        ResearchGroup research = new ResearchGroup();
        setData(research, name, uoaId);
        Repository.getInstance().getResearchGroups().insert(research);
      }

      RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/setupResearchGroups");
      dis.forward(request, response);
    }
    catch (Exception e)
    {
      logger.error("EditResearch.doPost Exception " + e);
      throw new ServletException(e);
    }
  }

  private void setData(ResearchGroup research, String name, String uoaId)
  {
    research.setName(name);

    // An empty uoaId leaves the group's unit of assessment as it was, so an edit cannot clear it
    // this way.
    if (uoaId.length()>0)
    {
      research.setUoaId(new Integer(uoaId));
    }
  }
}
