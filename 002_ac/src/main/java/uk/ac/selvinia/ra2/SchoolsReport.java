/*
 * Builds per-school rows of staff and publication counts and forwards them to a totals page, or a
 * spreadsheet version when "Excel" is present. A department parameter gives one row for that
 * department and one for each of its sub-departments. An unknown department id gives rows for the
 * "schools" list already in the request. A uoa parameter instead gives a single row for that unit.
 * Rows are SchoolReportData objects, and addDepartment and getNoPublications work out their
 * figures.
 */
package uk.ac.selvinia.ra2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.db.DBException;
import uk.ac.welrolor.Department;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;
import uk.ac.welrolor.UnitOfAssessment;

public class SchoolsReport extends StaffServlet
{

    private Logger logger = Logger.getLogger(SchoolsReport.class);


    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        doPost(request,response);

    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        try
        {
            List deptIds = new ArrayList();
            List reportData = new ArrayList();
            setUserView(request);

            // The check uses getParameterValues, but only the first value is read through
            // getParameter, so extra department values are ignored.
            if(request.getParameterValues("department") != null && request.getParameterValues("department").length > 0)
            {
              Integer deptId = new Integer(request.getParameter("department"));
              Department dept = Repository.getInstance().getDepartments().find(deptId);
              // The chosen department comes first, then its sub-departments in the order
              // getAllSubDepartments returns them. deptId is stored only in this case.
              if(dept != null)
              {
                addDepartment(dept, deptIds, reportData);
                List subDepts = dept.getAllSubDepartments();
                for(Iterator iterator = subDepts.iterator(); iterator.hasNext();)
                {
                  Department subDept = (Department)iterator.next();
                  addDepartment(subDept, deptIds, reportData);
                }
              request.setAttribute("deptId", deptId);
              }
              else{
               // This reads a list that must already be in the request under "schools". If it is
               // missing, the iterator call fails and the catch wraps the error.
               List deptList = (List)request.getAttribute("schools");
              for(Iterator iterator = deptList.iterator(); iterator.hasNext();)
                {
                  Department subDept = (Department)iterator.next();
                  addDepartment(subDept, deptIds, reportData);
                }
              }
            }
            else if(request.getParameter("uoa")!= null && request.getParameter("uoa").length() > 0)
            {
              // Reached only without a department parameter. A non-numeric value throws
              // NumberFormatException, which is wrapped below.
              Integer uoaId = new Integer(request.getParameter("uoa"));
              UnitOfAssessment uoa = Repository.getInstance().getUoas().find(uoaId);
              if(uoa != null)
              {
                request.setAttribute("uoa", uoa.getId());
                List raeStaff = uoa.getStaff(true);
                List nonRaeStaff = uoa.getStaff(false);
                int publications = getNoPublications(raeStaff);
                int nonRaePublications = getNoPublications(nonRaeStaff);
                // A UoA row has no ranking, so it gets 0 and uses the UoA description as its name.
                // The order of arguments is name, ranking, RAE staff, RAE publications, non-RAE
                // staff, non-RAE publications.
                reportData.add(new SchoolReportData(uoa.getDescription(),new Integer(0), new Integer(raeStaff.size()),new Integer(publications),new Integer(nonRaeStaff.size()),new Integer(nonRaePublications)));
              }
            }

            request.setAttribute("reportData", reportData);
            RequestDispatcher dis;
            if(request.getParameter("Excel") != null)
			    dis = getServletContext().getRequestDispatcher("/ra2/school_publication_totals_xls.jsp");
			else
             dis = getServletContext().getRequestDispatcher("/ra2/school_publication_totals.jsp");
            dis.forward(request, response);

        } catch (Exception e)
        {
            logger.error("SelectPublications.doPost Exception " +e);

            throw new ServletException(e);
        }

    }

    /**
     * Adds up the size of each member's getRaeItems list, and a null list counts as 0. For
     * example, three members with 2, null and 4 items give 6. Both the RAE and non-RAE counts call
     * this same method.
     */
    private int getNoPublications(List staff) throws DBException
    {
      int publications = 0;
      for(Iterator iterator = staff.iterator(); iterator.hasNext();)
      {
        StaffMember sm = (StaffMember)iterator.next();
        List items = sm.getRaeItems();
        if(items != null)
        {
            int noItems = items.size();
            publications+=noItems;
        }
      }
      return publications;
    }

    /**
     * One report row. It is a non-static inner class, so each instance holds a reference to the
     * servlet that made it.
     */
    public class SchoolReportData implements Comparable
    {
        private Integer ranking;
        private String name;
        private Integer raeStaff;
        private Integer nonRaeStaff;
        private Integer publications;
        private Integer nonRaePublications;

        public SchoolReportData(String name, Integer ranking, Integer raeStaff, Integer publications, Integer nonRaeStaff, Integer nonRaePublications)
        {
           this.name = name;
           this.publications = publications;
           this.nonRaeStaff = nonRaeStaff;
           this.raeStaff = raeStaff;
           this.nonRaePublications = nonRaePublications;
           this.ranking = ranking;
        }

        public Integer getRaeStaff()
        {
            return raeStaff;
        }

        public Integer getPublications()
        {
            return publications;
        }

        public Integer getNonRaeStaff()
        {
            return nonRaeStaff;
        }

        public Integer getNonRaePublications()
        {
            return nonRaePublications;
        }

        public String getName() {
            return name;
        }

        /**
         * Unboxes the stored Integer to return an int.
         */
        public int getRanking() {
            return ranking;
        }

        /**
         * Compares by name only, using case-sensitive String order, so sorting puts rows in
         * alphabetical order and ignores ranking. Passing a different type throws
         * ClassCastException.
         */
        public int compareTo(Object o) {
            SchoolReportData srd = (SchoolReportData)o;
            return this.name.compareTo(srd.name);
        }
    }

    /**
     * A null department is skipped. Otherwise its id is added to deptIds and its row to
     * reportData, with the department's own ranking and staff counts from getStaff(true) and
     * getStaff(false).
     */
    private void addDepartment(Department dept, List deptIds, List reportData) throws Exception {
        if(dept != null)
        {
          deptIds.add(dept.getId());
          List raeStaff = dept.getStaff(true);
          List nonRaeStaff = dept.getStaff(false);
          int publications = getNoPublications(raeStaff);
          int nonRaePublications = getNoPublications(nonRaeStaff);
          reportData.add(new SchoolReportData(dept.getName(), dept.getRanking(),new Integer(raeStaff.size()),new Integer(publications),new Integer(nonRaeStaff.size()),new Integer(nonRaePublications)));
        }
    }



}
