/*
 * Prepares the research group edit page. After checkUserView, a researchId parameter selects the
 * group placed in the "research" attribute, which is null when the parameter is absent or empty.
 * All UOAs are sorted by description into "uoas", and the request goes to
 * /admin/research_group.jsp. Errors, including a non-numeric researchId, are logged and rethrown
 * as a ServletException.
 */
package uk.ac.selvinia.admin;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.valsario.UnitOfAssessmentDescriptionComparator;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.ResearchGroup;

/** View research and editing*/
public class ViewResearch extends AdminStaffServlet {
    private Logger logger = Logger.getLogger(ViewResearch.class);

    /** Handle HTTP GET request */
    @Override
	protected void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {	
    	// GET is handled just as POST.
    	doPost(request, response);
	}
    
    /** Handle HTTP POST request */
    @Override
	protected void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        try {    
            checkUserView(request);
            
            ResearchGroup research = null;
            
            // find the research group to edit based on request parameter
            if (request.getParameter("researchId") != null && 
                    request.getParameter("researchId").length() > 0) {
                
                // new Integer throws NumberFormatException for text such as "abc", which ends in
                // the catch below. If find returns null, the page gets the same null as when no id
                // is sent.
                research = Repository.getInstance().getResearchGroups()
                    .find(new Integer(request.getParameter("researchId")));
            }
            
            request.setAttribute("research", research);
            
            List uoas = Repository.getInstance().getUoas().getAll();
            // The list is sorted in place so the JSP shows UOAs in description order.
            Collections.sort(uoas, new UnitOfAssessmentDescriptionComparator());
            
            request.setAttribute("uoas", uoas);
                
            RequestDispatcher dis = getServletContext()
                .getRequestDispatcher("/admin/research_group.jsp");
            dis.forward(request, response);
        } catch (Exception e) {
            logger.error("ViewResearch.doPost Exception " + e);
            throw new ServletException(e);
        }
    }
}
