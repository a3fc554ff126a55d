/*
 * Moves one of a staff member's RAE items one place up or down and shows the result. doPost finds
 * the member and the item, then finds the item's position in getRaeItems. It trades numbers with
 * the neighbour in the requested direction, calls updateItems, and forwards the member and the RAE
 * list to the staff publications JSP.
 */
package uk.ac.selvinia.ra2;

import java.io.IOException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.ac.welrolor.Item;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffItem;
import uk.ac.welrolor.StaffMember;

public class MoveStaffItem extends HttpServlet {

    public MoveStaffItem() {
        super();
    }
    
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }
    
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            String staff = request.getParameter("staffId");
            String item = request.getParameter("itemId");
            String action = request.getParameter("action");
            
            // Missing or non-numeric ids make these throw, and every failure leaves as a
            // ServletException.
            Integer staffId = new Integer(staff);
            Integer itemId = new Integer(item);
            
            StaffMember staffMember = Repository.getInstance().getStaff().find(staffId);
            if (staffMember == null) {
                throw new ServletException("No member of staff matches id " + staffId);
            }
            
            Item i = Repository.getInstance().getItems().find(itemId);
            if (i == null) {
                throw new ServletException("No member of item matches id " + itemId);
            }
            
            StaffItem staffItem = staffMember.getStaffItem(i);
            List staffItems = staffMember.getRaeItems();
            // The index is -1 when the item is not among the RAE items; neither branch accepts
            // that, so nothing is renumbered.
            int index = staffItems.indexOf(staffItem);
            
            // Moving up: an item numbered 3 becomes 2 and the item before it is set to 2 + 1 = 3.
            // The first item cannot move up.
            if (action.equals("up") && index > 0) {
                staffItem.setNumber(new Integer(staffItem.getNumber().intValue() - 1));
                StaffItem next = (StaffItem)staffItems.get(index - 1);
                next.setNumber(new Integer(staffItem.getNumber().intValue() + 1));
            } else if (action.equals("down") && index >= 0 && index < staffItems.size() - 1) {
                staffItem.setNumber(new Integer(staffItem.getNumber().intValue() + 1));
                StaffItem next = (StaffItem)staffItems.get(index + 1);
                next.setNumber(new Integer(staffItem.getNumber().intValue() - 1));
            }
            
            // Runs on every request, whether or not a number changed.
            staffMember.updateItems();
            
            request.setAttribute("staffMember", staffMember);
            // The list is fetched again after updateItems rather than reusing staffItems.
            request.setAttribute("items", staffMember.getRaeItems());
            
            // forward to the staff publications jsp
            RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/ra2/staff_publications.jsp");
            dispatcher.forward(request, response);
            
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
}
