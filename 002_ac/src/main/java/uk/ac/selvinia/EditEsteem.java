/*
 * Saves edited text for one or more esteem entries of a staff member and then shows that member's
 * esteem list again. The ids arrive as a comma list in esteemId, and each entry's new text comes
 * from a parameter named after its id.
 */
package uk.ac.selvinia;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.ac.welrolor.Esteem;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;

public class EditEsteem extends HttpServlet {

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException {
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException {
        try {
            Integer staffId = new Integer(request.getParameter("staffId"));
            StaffMember staffMember = Repository.getInstance().getStaff().find(staffId);
            if (staffMember == null) {
                throw new ServletException("No member of staff matches id " + staffId);
            }
            // A missing esteemId causes a NullPointerException here. A value such as "3,7" yields
            // the ids 3 and 7, whose text is read from text_3 and text_7.
            String[] esteemIds = request.getParameter("esteemId").split(",");
            if (esteemIds.length > 0) {
                for (int i = 0; i < esteemIds.length; i++) {
                    Integer esteemId = new Integer(esteemIds[i]);
                    String value = request.getParameter("text_" + esteemId);
                    Esteem esteem = Repository.getInstance().getEsteems().find(esteemId);
                    // An id that exists but belongs to another staff member is treated as unknown,
                    // so one request cannot change another member's entries.
                    if (esteem == null || !esteem.getStaffId().equals(staffMember.getId())) {
                        throw new ServletException("No esteem of the member of staff matches id " + esteemId);
                    }
                    esteem.setText(value);
                    // Entries are updated one at a time. When a later id fails, this method does
                    // not undo the updates already issued for earlier ids.
                    Repository.getInstance().getEsteems().update(esteem);
                }
            }
            request.setAttribute("staffId", staffMember.getId());
            RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/viewEsteem?staffId=" + staffMember.getId());
            dis.forward(request, response);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
}
