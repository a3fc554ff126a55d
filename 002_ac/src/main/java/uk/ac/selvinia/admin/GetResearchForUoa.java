/*
 * Answers a request for the research groups of one unit of assessment, returning them as XML and
 * marking those the given staff member already belongs to. doPost looks up the unit and the
 * optional staff member, then fetches the unit's groups from the repository. It hands them to
 * toXml, whose element tree is written out as the response body. Lookup failures and bad ids are
 * logged and rethrown as ServletException.
 */
package uk.ac.selvinia.admin;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import uk.ac.welrolor.Repository;
import uk.ac.welrolor.ResearchGroup;
import uk.ac.welrolor.StaffMember;
import uk.ac.welrolor.UnitOfAssessment;

public class GetResearchForUoa extends HttpServlet
{
  Logger logger = Logger.getLogger(GetResearchForUoa.class);

  public void init(ServletConfig servletConfig) throws ServletException
  {

  }

  protected void doGet(HttpServletRequest request,
                       HttpServletResponse response)
          throws ServletException, IOException
  {
    doPost(request, response);
  }


  public void doPost(HttpServletRequest request,
                     HttpServletResponse response)
           throws IOException, ServletException
  {
    try
    {
      String uoaId = request.getParameter("uoaId");
      // A missing or non-numeric uoaId throws while parsing, and an unknown id throws explicitly;
      // both reach the catch below.
      UnitOfAssessment uoa =
        Repository.getInstance().getUoas().find(new Integer(uoaId));

      if (uoa == null)
      {
        throw new ServletException("Unit of Assessment not found for id " + uoaId);
      }

      String staffId = request.getParameter("staffId");
      StaffMember staffMember = null;
      // An empty staffId or the literal undefined means no member is marked; any other value must
      // match a stored member.
      if (staffId.length()>0 && !staffId.equals("undefined"))
      {
        staffMember = Repository.getInstance().getStaff().find(new Integer(staffId));
        if (staffMember == null)
        {
          throw new ServletException("Staff Member not found for id " + staffId);
        }
      }

      List researchGroups = Repository.getInstance().getResearchGroups()
        .findForUnitOfAssessment(uoa.getId());

      response.setContentType("text/xml");
      // Disables caching so each request fetches the current groups.
      response.setHeader("Cache-Control", "no-cache");

      if (!researchGroups.isEmpty())
      {
        Element responseElem = toXml(researchGroups, staffMember);
        Document responseDoc = new Document(responseElem);
        XMLOutputter out = new XMLOutputter();
        String outputStr = out.outputString(responseDoc);
        response.getWriter().write(outputStr);
        response.setStatus(HttpServletResponse.SC_OK);
      }
      else
      {
        // No groups gives an empty body with status 200 rather than an empty researchGroups
        // element.
        returnEmpty(response);
      }
    }
    catch (Exception e)
    {
      logger.error("GetPublicationTypes Exception " + e);
      throw new ServletException(e);
    }
  }

  private static void returnEmpty(HttpServletResponse response)
          throws IOException
  {
    response.setStatus(HttpServletResponse.SC_OK);
    response.getWriter().write("");
  }

  /**
   * Builds researchGroups with one research child per group, each holding id, name and selected;
   * for a member in groups [3], groups 3 and 5 give selected true and false.
   */
  public static Element toXml(List researchGroups, StaffMember staffMember)
        throws Exception
  {
    Element element = new Element("researchGroups");
    Iterator it = researchGroups.iterator();

    while (it.hasNext())
    {
      Element researchEl = new Element("research");
      element.addContent( researchEl );

      ResearchGroup research = (ResearchGroup) it.next();
      Element id = new Element("id").addContent(research.getId().toString());
      researchEl.addContent(id);

      Element name = new Element("name").addContent(research.getName());
      researchEl.addContent(name);

      boolean selected = false;
      // A null member or one with no groups leaves every entry false.
      if (staffMember != null && !(staffMember.getResearchGroupIds().isEmpty()))
      {
        if (staffMember.getResearchGroupIds().contains(research.getId()))
        {
          selected = true;
        }
      }
      Element selectedEl = new Element( "selected" ).
        addContent(Boolean.toString(selected));
      researchEl.addContent( selectedEl );
    }

    return element;
  }
}
