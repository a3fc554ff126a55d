/*
 * Prepares the add-publication form. It puts into the request the staff member named by staffId,
 * or null when the parameter is missing or empty, along with every publication type, and forwards
 * to add_publication.jsp. Any error is logged and rethrown wrapped in a ServletException.
 */
package uk.ac.selvinia.ra2;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;

public class SetupAddPublication extends StaffServlet {

    private Logger logger = Logger.getLogger(SetupAddPublication.class);


    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        doPost(request,response);

    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        try
        {
            setUserView(request);
            String staffId = request.getParameter("staffId");
            // A non-empty staffId that is not numeric throws NumberFormatException, which the
            // catch wraps.
            if(staffId != null && staffId.length() > 0)
            {
                StaffMember staff = Repository.getInstance().getStaff().find(new Integer(staffId));
                 request.setAttribute("staff", staff);
            }
           else
           {
            request.setAttribute("staff", null);
            }
            // All publication types are listed, so the form can offer each of them as a choice.
            request.setAttribute("publicationTypes", Repository.getInstance().getPublicationTypes().getAll());
            RequestDispatcher dis = getServletContext().getRequestDispatcher("/ra2/add_publication.jsp");
            dis.forward(request, response);

        } catch (Exception e)
        {
            logger.error("SelectPublications.doPost Exception " +e);

            throw new ServletException(e);
        }

    }
}
