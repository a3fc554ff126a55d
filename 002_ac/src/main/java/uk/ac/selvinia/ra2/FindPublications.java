/*
 * Searches publication titles for the search text and forwards either the matching items or an
 * error. The search text and each title are lowercased. A title matches when the whole title
 * matches the search as a regular expression, or else when it contains the search as plain text.
 * Matching items are gathered in a TreeSet, so they come out in Item's natural order and repeats
 * collapse. No matches send the user back to the search setup action; otherwise the results page
 * is shown.
 */
package uk.ac.selvinia.ra2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.PatternSyntaxException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Item;
import uk.ac.welrolor.Repository;

public class FindPublications extends StaffServlet {

    /** Logger for this class */
    private Logger logger = Logger.getLogger(FindPublications.class);

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request,
                          HttpServletResponse response)
            throws ServletException, IOException {
        try {
            // setUserView from StaffServlet is called before any search work.
            setUserView(request);

            String search = request.getParameter("search");
            // A missing search parameter fails here and is wrapped by the catch.
            search = search.toLowerCase();

            /** Find matching items  **/
            Set matchingItems = new TreeSet();

            Map map = Repository.getInstance().getItems().getTitles();
            Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                String title = (String) it.next();
                // matches() must cover the whole title. For example, "data.*" matches "data
                // mining", while plain "data" matches only through the substring test below.
                if (matchesPattern(title.toLowerCase(), search)) {
                    addItem(map, title, matchingItems);
                }
                /** Find matches that contain the search string      **/
                else if (title.toLowerCase().indexOf(search) >= 0) {
                    addItem(map, title, matchingItems);
                }
            }
            // matchingItems is never null here, so only the empty check decides the outcome.
            if (matchingItems == null || matchingItems.isEmpty()) {
                List errors = new ArrayList();
                errors.add("There are no publications matching your search");
                request.setAttribute("errors", errors);
                RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/setupFindPublication");
                dis.forward(request, response);
            }
            else {
                request.setAttribute("matchingItems", matchingItems);
                // The lowercased form of the search text is what the page receives back.
                request.setAttribute("search", search);
                RequestDispatcher dis = getServletContext().getRequestDispatcher("/ra2/add_staff_publication.jsp");
                dis.forward(request, response);
            }
        }
        catch (Exception e) {
            logger.error("SetupStaff.doPost Exception " + e);
            throw new ServletException(e);
        }
    }

    private boolean matchesPattern(String text, String pattern) {
        try {
            // Invalid patterns such as "(draft" throw PatternSyntaxException, which counts as no
            // match and leaves the substring test to decide.
            return text.matches(pattern);
        }
        catch (PatternSyntaxException e) {
            return false;
        }
    }

    /**
     * Add item that matches the title
     * @param map Map
     * @param title String
     * @param matchingItems Set
     * @throws Exception
     */
    private void addItem(Map map, String title, Set matchingItems) throws Exception {
        // The titles map goes from title to item id. Ids with no item in the repository are
        // skipped without an error.
        Integer itemId = (Integer) map.get(title);
        Item item = Repository.getInstance().getItems().find(itemId);
        if (item != null) {
            matchingItems.add(item);
        }
    }
}
