/*
 * Asks a DSpaceClient for the handle of one repository item and then shows the item's metadata
 * page for a given staff member. Both ids must match stored records before anything else happens.
 * The client is called only for items marked isIr that also have an irId.
 */
package uk.ac.selvinia;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.ac.garrobex.DSpaceClient;
import uk.ac.welrolor.Item;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;

public class GetItemDSpaceHandle extends HttpServlet {

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException {
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException {
        try {

            Integer itemId = new Integer(request.getParameter("itemId"));
            Item item = Repository.getInstance().getItems().find(itemId);
            if (item == null) {
                // Thrown as a SecurityException, though the catch below wraps it in a
                // ServletException like every other failure.
                throw new java.lang.SecurityException("No item found matching id " + itemId);
            }
            Integer staffId = new Integer(request.getParameter("staffId"));
            StaffMember staffMember = Repository.getInstance().getStaff().find(staffId);
            if (staffMember == null) {
                throw new ServletException("No staff member found matching id " + staffId);
            }
            if (item.isIr() && item.getIrId() != null) {
                DSpaceClient client = new DSpaceClient();
                // Nothing is read back from this call here; the forward below runs the same way
                // whether or not a handle was fetched.
                client.getHandle(item);
            }
            // Both ids travel in the query string of the forward to /action/viewMetadata.
            RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/viewMetadata?staffId=" + staffMember.getId() + "&itemId=" + item.getId());
            dis.forward(request, response);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
}
