/*
 * Takes an item off a staff member's RAE list. It clears the RAE flag on their existing link to
 * the item and saves the member's items, then shows the member's RAE items on
 * staff_publications.jsp. The staff member, the item and the link between them must all exist, or
 * a ServletException is thrown.
 */
package uk.ac.selvinia.ra2;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.ac.welrolor.Item;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffItem;
import uk.ac.welrolor.StaffMember;

public class RemoveStaffItem extends HttpServlet {


    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        doPost(request,response);

    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try
        {
            // A missing or non-numeric staffId or itemId fails here with NumberFormatException,
            // which the catch wraps in a ServletException.
            Integer staffId = new Integer(request.getParameter("staffId"));
            Integer itemId = new Integer(request.getParameter("itemId"));

            //make sure the staff member exists
            StaffMember staffMember = Repository.getInstance().getStaff().find(staffId);
            if(staffMember == null)
            {
                throw new ServletException("No member of staff matches id "+staffId);
            }
            Item item = Repository.getInstance().getItems().find(itemId);
            if(item == null)
            {
                throw new ServletException("No item matches id " + itemId);
            }
            //We need to make sure that this relationship exists
            StaffItem si = staffMember.getStaffItem(item);
            if(si == null)
            {
                throw new ServletException("No staff item matches item id " + itemId);
            }
            // The link is kept and only its flag changes. updateItems runs after the change so it
            // is saved, and getRaeItems is read afterwards for the page.
            si.setRae(false);
            staffMember.updateItems();
            request.setAttribute("staffMember", staffMember);
            request.setAttribute("items", staffMember.getRaeItems());

            RequestDispatcher dis = getServletContext().getRequestDispatcher("/ra2/staff_publications.jsp");
            dis.forward(request, response);
        } catch (Exception e)
        {
            throw new ServletException(e);

        }


    }
}
