/*
 * Creates or updates a staff member from an admin form. doPost copies each request parameter into
 * instance fields, and validate reads those fields to build a list of error messages. setStaffData
 * then copies them onto a StaffMember before the repository insert or update. The fields are
 * shared by every request to the one servlet instance, so doPost is synchronized to stop a second
 * request overwriting them midway. Errors send the user back to the staff member view; success
 * forwards to the staff setup page.
 */
package uk.ac.selvinia.admin;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;

public class EditStaffMember extends AdminStaffServlet
{
  /**
   * Parameter values for the request in progress; they only hold meaningful values inside the
   * synchronized doPost.
   */
  private String staffNo;
  private String uun;
  private String forename;
  private String surname;
  private String birthyear;
  private String gender;
  private String deptId;
  private String uoaId;
  private String researchId;

  private Logger logger = Logger.getLogger(EditStaffMember.class);

  protected void doGet(HttpServletRequest request,
                       HttpServletResponse response)
          throws ServletException, IOException
  {
    doPost(request, response);
  }

  protected synchronized void doPost(HttpServletRequest request,
    HttpServletResponse response)
    throws ServletException, IOException
  {
    try
    {
      checkUserView(request);

      staffNo = request.getParameter("staffNo");
      uun = request.getParameter("uun");
      forename = request.getParameter("forename");
      surname = request.getParameter("surname");
      birthyear = request.getParameter("birthyear");
      gender = request.getParameter("gender");
      deptId = request.getParameter("deptId");
      uoaId = request.getParameter("uoaId");
      researchId = request.getParameter("researchId");

      List errors = validate();

      if (!errors.isEmpty())
      {
        request.setAttribute("errors", errors);

        // A non-empty staffMemberId such as 12 reaches the view as
        // /action/viewStaffMember?staffId=12, so the same member is shown again; otherwise the
        // bare view path is used.
        if (request.getParameter("staffMemberId")!= null)
        {
          getServletContext()
            .getRequestDispatcher("/action/viewStaffMember" +
              (request.getParameter("staffMemberId").length()>0 ?
                "?staffId=" + request.getParameter("staffMemberId") : ""))
            .forward(request, response);
        }
        else
        {
          getServletContext().getRequestDispatcher("/action/viewStaffMember")
            .forward(request, response);
        }
        return;
      }

      if (request.getParameter("staffMemberId")!= null && request.getParameter("staffMemberId").length()>0)
      {
        StaffMember member = Repository.getInstance().getStaff().find(new Integer(request.getParameter("staffMemberId")));
        if (member != null)
        {
          setStaffData(member);
          Repository.getInstance().getStaff().update(member);
        }
      }
      else
      {
        StaffMember member = new StaffMember();
        setStaffData(member);
        Repository.getInstance().getStaff().insert(member);
      }

      getServletContext().getRequestDispatcher("/action/setupStaffMembers").forward(request, response);
    }
    catch (Exception e)
    {
      logger.error("EditStaffMember.doPost Exception " + e);
      throw new ServletException(e);
    }
  }

  /**
   * Collects every failed check rather than stopping at the first, so the form can show them all
   * together. An empty list means setStaffData can parse staffNo and birthyear without failing.
   */
  private List validate()
  {
    List list = new ArrayList();

    if (forename == null || forename.length()==0)
    {
      list.add("Initials are mandatory");
    }
    if (surname == null || surname.length()==0)
    {
      list.add("Surname is mandatory");
    }
    if (staffNo == null || staffNo.length()==0)
    {
      list.add("Staff No is mandatory");
    }
    else
    {
      try
      {
        new Integer(staffNo);
      }
      catch(NumberFormatException e)
      {
        list.add("Staff No must be numeric");
      }
    }

    if (uun == null || uun.length()==0)
    {
      list.add("Username is mandatory");
    }
    if (birthyear == null || birthyear.length()==0)
    {
      list.add("Birth Year is mandatory");
    }
    else
    {
      // The length test and the parse below both run, so a value such as 12345 adds a length
      // message and then a range message.
      if (birthyear.length() < 4 || birthyear.length() > 4)
      {
        list.add("Birth Year must be four digits");
      }
      try
      {
          SimpleDateFormat df = new SimpleDateFormat("yyyy");
          df.parse(birthyear);
          int year = Integer.parseInt(birthyear);
          // Day 0 of January rolls back to the last day of the previous December. All three dates
          // use it, so the comparisons reduce to comparing years. With current year Y, Y-19 is
          // after lower and rejected, Y-20 and Y-120 pass, and Y-121 is before upper and rejected.
          Calendar birthCal = new GregorianCalendar(year, 0, 0);
          Calendar now = new GregorianCalendar();
          Calendar lower = new GregorianCalendar(now.get(Calendar.YEAR) - 20, 0, 0);
          Calendar upper = new GregorianCalendar(now.get(Calendar.YEAR) - 120, 0, 0);
	  if (lower.before(birthCal))
	  {
	      list.add("Birth Year must be before " + lower.get(Calendar.YEAR));
	  }
	  else if (birthCal.before(upper))
	  {
	      list.add("Birth Year must be after " + upper.get(Calendar.YEAR));
	  }
      }
      catch(NumberFormatException e)
      {
	list.add("Birth Year must be a year");
      }
      catch(ParseException e)
      {
	list.add("Birth Year must be a year");
      }
    }
    if (gender == null || gender.length()==0)
    {
      list.add("Gender is mandatory");
    }

    return list;
  }

  /**
   * Relies on validate having passed, since staffNo and birthyear are parsed without a guard and
   * gender must have at least one character; only the first character of gender is stored.
   */
  private void setStaffData(StaffMember member)
  {
    member.setStaffNo(new Integer(staffNo));
    member.setUun(uun);
    member.setForename(forename);
    member.setSurname(surname);
    member.setBirthyear(new Integer(birthyear));
    member.setGender(gender.charAt(0));

    // Each optional id replaces the member's list with a one-element list, e.g. deptId 4 gives
    // [4]; an empty or absent value leaves the existing list as it was.
    if (deptId != null && deptId.length()>0)
    {
      List depts = new ArrayList();
      depts.add(new Integer(deptId));
      member.setDepartmentIds(depts);
    }

    if (uoaId != null && uoaId.length()>0)
    {
      List uoas = new ArrayList();
      uoas.add(new Integer(uoaId));
      member.setUoaIds(uoas);
    }

    if (researchId != null && researchId.length()>0)
    {
      List research = new ArrayList();
      research.add(new Integer(researchId));
      member.setResearchGroupIds(research);
    }
  }
}
