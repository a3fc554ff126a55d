/*
 * Builds a map from staff members to their staff items for the publications report and forwards it
 * to a JSP page, or to a spreadsheet version when an "Excel" parameter is present. Staff are
 * chosen in order of priority: first an explicit staffId, then a department or UoA parameter, then
 * the logged-in user's own UoA or department. Admin and power users can see any of these. Other
 * users are always switched to their own staff record, found by their uun. Setting rae=all
 * switches from RAE-only items to all items. Any failure is logged and rethrown wrapped in a
 * ServletException.
 */
package uk.ac.selvinia.ra2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.valsario.StaffNameComparator;
import uk.ac.db.DBException;
import uk.ac.exceptions.RAEAuthenticationException;
import uk.ac.welrolor.Department;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;
import uk.ac.welrolor.UnitOfAssessment;
import uk.ac.welrolor.User;

public class PublicationsReport extends StaffServlet {

    private Logger logger = Logger.getLogger(PublicationsReport.class);


    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        doPost(request,response);

    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        try
        {
            // The keys are StaffMember objects, so the TreeMap keeps rows in StaffNameComparator
            // order. Later branches may replace it with a HashMap, which does not keep that order.
            Map staffMembers = new TreeMap(new StaffNameComparator());
            Department dept = null;
            UnitOfAssessment uoa = null;
            setUserView(request);
            // The user is read from the session userId. The role checks further down call methods
            // on it directly, so a missing user ends in the catch block.
            Integer userId = (Integer) request.getSession().getAttribute("userId");
            User user = Repository.getInstance().getUsers().find(userId);

            String staffId = request.getParameter("staffId");
            String rae = request.getParameter("rae");

            // For example, rae absent or rae=yes leaves this true (RAE items only), while rae=all
            // sets it false (all items).
            boolean raePublications = true;

            if(rae != null && rae.equals("all"))
            {
                raePublications = false;
            }

            //First try and find the publications for a staff member
            if(request.getParameter("staffId")!= null && request.getParameter("staffId").length() > 0)
            {
                 if(staffId != null)
                 {
                  // A non-numeric staffId makes new Integer throw NumberFormatException, which the
                  // outer catch wraps.
                  StaffMember staffMember = Repository.getInstance().getStaff().find(new Integer(staffId));
                  if(staffMember == null)
                  {
                    throw new ServletException("No staff member found matching id "+ staffId);
                  }
                  else
                  {
                    // This amounts to "all items were requested, or the member is flagged RAE". A
                    // non-RAE member asked for under RAE-only is left out, so the map stays empty
                    // and the admin fallback below can run.
                    if(!raePublications || ((raePublications) && staffMember.isRae() == raePublications))
                    {
                      staffMembers.put(staffMember, staffMember.getStaffItems(raePublications));
                    }
                  }
                 }
            }


            //check if there is a department param
            if(request.getParameter("department")!= null && request.getParameter("department").length() > 0)
            {
              // Any department value is parsed here. An id that matches nothing leaves dept null
              // and sets no attribute.
              Integer deptId = new Integer(request.getParameter("department"));
              dept = Repository.getInstance().getDepartments().find(deptId);
              if(dept != null)
              {
                request.setAttribute("departmentId", dept.getId());
              }
            }
            else if(request.getParameter("uoa")!= null && request.getParameter("uoa").length() > 0)
            {
              Integer uoaId = new Integer(request.getParameter("uoa"));
              uoa = Repository.getInstance().getUoas().find(uoaId);
              if(uoa != null)
              {
                request.setAttribute("uoa", uoa.getId());
              }
            }


            //we have returned an empty list so find all publications
            if(staffMembers.isEmpty() && (user.isAdminUser() || user.isPowerUser()))
            {

              if(dept != null)
              {
                List staff;
                 if(raePublications)
                 staff = dept.getStaff(raePublications);
                 else
                 staff = dept.getStaff();

                setupStaffPublicationsMap(staff, staffMembers, raePublications);

              }
              else if(uoa != null)
              {
                 List staff;
                 if(raePublications)
                 staff = uoa.getStaff(raePublications);
                 else
                 staff = uoa.getStaff();

                setupStaffPublicationsMap(staff, staffMembers, raePublications);
              }
              else
              {
                 staffMembers = getStaff(request, raePublications);

              }
            }
            else if(!(user.isAdminUser() || user.isPowerUser()))
            {
                StaffMember staffMember = Repository.getInstance().getStaff().findByUun(user.getUun());
                if(staffMember != null)
                {
                    staffMembers = new HashMap();
                    staffMembers.put(staffMember, staffMember.getStaffItems(raePublications));
                }
            }



            //put the output into the request
            request.setAttribute("staffMembers", staffMembers);
            // The raw staffId and rae strings are passed back so the page can rebuild its links
            // and filters.
            request.setAttribute("staffId", staffId);
            request.setAttribute("rae", rae);

            //Get the correct response handler
            RequestDispatcher dis;
			// Only the presence of "Excel" matters. Any value, even an empty one, selects the
			// spreadsheet page.
			if(request.getParameter("Excel") != null)
			{
			    dis = getServletContext().getRequestDispatcher("/ra2/department_publications_xls.jsp");
			}

			else
			{
             dis = getServletContext().getRequestDispatcher("/ra2/department_publications.jsp");
			}
            dis.forward(request, response);


        } catch (Exception e)
        {
            // The exception is logged before wrapping, so ServletExceptions thrown above end up
            // wrapped a second time.
            logger.error("SelectPublications.doPost Exception " +e);

            throw new ServletException(e);
        }

    }

     /**
      * Adds each non-null member of the list to the map. The value is getStaffItems(true) for
      * RAE-only or getStaffItems() for all items. A member already in the map gets its value
      * overwritten.
      */
     protected void setupStaffPublicationsMap(List staff, Map staffMembers, boolean raePublications) throws DBException
    {
        // getStaff() gives null for a department or UoA without staff: nothing to add
        if(staff == null)
            return;
        for(Iterator iterator = staff.iterator(); iterator.hasNext();)
        {
           StaffMember staffMember = (StaffMember)iterator.next();
           if(staffMember != null){
           if(raePublications)
            staffMembers.put(staffMember, staffMember.getStaffItems(raePublications));
           else
            staffMembers.put(staffMember, staffMember.getStaffItems());
            }
        }
    }

    /**
     * Picks the session user's UoA first and their department only if no UoA id is set. With
     * neither, staff stays null and the map comes back empty. Any exception in the block,
     * including the unknown-user one, comes out as an RAEAuthenticationException that keeps the
     * original as its cause.
     */
    protected Map getStaff(HttpServletRequest request, boolean raePublications) throws Exception
    {
      Integer userId = (Integer)request.getSession().getAttribute("userId");
      Map staffMembers = new HashMap();
           try
           {
            User user = Repository.getInstance().getUsers().find(userId);
             if(user != null)
             {
                List staff = null;
                if(user.getUoaId() != null)
                {
                 UnitOfAssessment uoa = Repository.getInstance().getUoas().find(user.getUoaId());
                 if(raePublications)
                  staff = uoa.getStaff(raePublications);
                 else
                  staff = uoa.getStaff();
                }
                else if(user.getDepartmentId() != null)
                {
                  Department dept = Repository.getInstance().getDepartments().find(user.getDepartmentId());
                  if(raePublications)
                   staff = dept.getStaff(raePublications);
                  else
                   staff = dept.getStaff();
                }

              setupStaffPublicationsMap(staff, staffMembers, raePublications);

        }
        else
          throw new ServletException("Cannot find logged in user");

      }
      catch (Exception ex)
      {
        RAEAuthenticationException rae = new RAEAuthenticationException("The user was not recognised for id"+userId);
        rae.initCause(ex);
        throw rae;
      }

      return staffMembers;
   }
}
