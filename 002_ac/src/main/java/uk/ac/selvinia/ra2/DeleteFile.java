/*
 * Handles a request to remove one stored file from an item and then shows the item's file-editing
 * page again. It resolves the item, the file and the staff member from the itemId, fileId and
 * staffId parameters, and requires the file to belong to that item. The file record is deleted
 * through the repository before the item is handed to edit_files.jsp along with the staff member.
 * GET requests take the same path as POST.
 */
package uk.ac.selvinia.ra2;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Item;
import uk.ac.welrolor.RAEFile;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;

public class DeleteFile extends HttpServlet {

    /** Logger for this class */
    private Logger logger = Logger.getLogger(DeleteFile.class);

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request,
                          HttpServletResponse response)
            throws ServletException, IOException {

        try {
            // A missing or non-numeric itemId makes the Integer constructor throw
            // NumberFormatException, which the catch below wraps in a ServletException.
            Integer itemId = new Integer(request.getParameter("itemId"));
            Item item = Repository.getInstance().getItems().find(itemId);
            if (item == null) {
                throw new ServletException("No item has been found matching the id " + itemId);
            }
            
            Integer fileId = new Integer(request.getParameter("fileId"));
            RAEFile raeFile = Repository.getInstance().getRaeFiles().find(fileId);
            // The item is looked up first so the file can be checked against it. For example, a
            // fileId whose file has itemId 3 is rejected when the request names item 5.
            if (raeFile == null || !item.getId().equals(raeFile.getItemId())) {
                throw new ServletException("No raeFile of the item has been found matching the id " + fileId);
            }

            Integer staffId = new Integer(request.getParameter("staffId"));
            StaffMember staffMember = Repository.getInstance().getStaff().find(staffId);
            if (staffMember == null) {
                throw new ServletException("No staff member found matching id " + staffId);
            }
            request.setAttribute("staff", staffMember);

            /** Delete the file from file store **/

            Repository.getInstance().getRaeFiles().delete(raeFile);
            // Runs after the repository delete and before the item is set as an attribute for the
            // page.
            item.resetFiles();

            request.setAttribute("item", item);
            // A forward rather than a redirect, so the staff and item attributes set on this
            // request reach the JSP.
            RequestDispatcher dis = getServletContext().getRequestDispatcher("/ra2/edit_files.jsp");
            dis.forward(request, response);

        }
        catch (Exception e) {
            // Every failure is logged here and rethrown wrapped, including the ServletExceptions
            // raised above.
            logger.error("SelectPublications.doPost Exception " + e);
            throw new ServletException(e);
        }
    }
}
