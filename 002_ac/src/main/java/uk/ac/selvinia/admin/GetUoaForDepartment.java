/*
 * Returns, as XML, the units of assessment linked to a department or its sub-departments, and
 * marks the ones a given staff member holds. doGet hands over to doPost, which reads the
 * department and optional staff member from request parameters. It collects the department's own
 * id with its sub-department ids, asks the repository for the matching units, and builds the reply
 * with toXml. When no unit matches, the reply is an empty 200 body. Any failure is logged and
 * rethrown as a ServletException.
 */
package uk.ac.selvinia.admin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import uk.ac.valsario.UnitOfAssessmentDescriptionComparator;
import uk.ac.welrolor.Department;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;
import uk.ac.welrolor.UnitOfAssessment;

public class GetUoaForDepartment extends HttpServlet {
	
	Logger logger = Logger.getLogger(GetUoaForDepartment.class);

	
	public void init(ServletConfig config) throws ServletException {

	}
	
	/**
	 * Process incoming HTTP GET requests
	 *
	 * @param request Object that encapsulates the request to the servlet
	 * @param response Object that encapsulates the response from the servlet
	 */
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		
		// GET and POST requests are handled the same way.
		doPost(request, response);
		
 	}

	/**
	 * Process incoming HTTP POST requests
	 *
	 * @param request Object that encapsulates the request to the servlet
	 * @param response Object that encapsulates the response from the servlet
	 */

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		try {
			String deptId = request.getParameter("deptId");
			// A missing or non-numeric deptId makes new Integer throw NumberFormatException, which
			// the catch block logs and wraps.
			Department dept = Repository.getInstance().getDepartments().find(new Integer(deptId));
			if (dept == null) {
				throw new ServletException("Department not found for id " + deptId);
			}
			String staffId = request.getParameter("staffId");
			StaffMember staffMember = null;
			// An empty staffId, or the literal string "undefined", means no staff member, so every
			// unit is marked unselected.
			if (staffId.length() > 0 && !staffId.equals("undefined")) {
				staffMember = Repository.getInstance().getStaff().find(new Integer(staffId));
				if (staffMember == null) {
					throw new ServletException("Staff Member not found for id " + staffId);
				}
			}
			// The department's own id goes after its sub-department ids so units linked to any of
			// them are found; department 5 with sub-departments 7 and 9 gives [7, 9, 5].
			List deptIds = new ArrayList();
			deptIds.addAll(dept.getSubDepartmentIds());
			deptIds.add(dept.getId());

			Set uoas = Repository.getInstance().getUoas().find(deptIds);

			response.setContentType("text/xml");
			response.setHeader("Cache-Control", "no-cache");

			// An empty set goes to returnEmpty instead of producing an empty uoas element.
			if (!uoas.isEmpty()) {
				Element responseElem = toXml(uoas, staffMember);
                Document responseDoc = new Document(responseElem);
				String output = (new XMLOutputter()).outputString(responseDoc);
				response.getWriter().write(output);
				response.setStatus(HttpServletResponse.SC_OK);
			} else {
				returnEmpty(response);
			}
        } catch (Exception e) {
			logger.error("GetUoaForDepartment Exception " + e);
			throw new ServletException(e);
        }
	}
	
	/**
	 * Sends a 200 status with a body that has no content at all, not even an XML root.
	 */
	private static void returnEmpty(HttpServletResponse response) throws IOException {
		response.setStatus(HttpServletResponse.SC_OK);
		response.getWriter().write("");
	}
	
	public static Element toXml(Set<UnitOfAssessment> uoas, StaffMember staffMember) throws Exception {

		List<UnitOfAssessment> uoaList = new ArrayList<UnitOfAssessment>();
		uoaList.addAll(uoas);
		// The set has no order, so it is copied into a list and sorted by the comparator to fix
		// the order of the uoa elements.
		Collections.sort(uoaList, new UnitOfAssessmentDescriptionComparator());

		Element element = new Element("uoas");			

		for (UnitOfAssessment uoa:uoaList) {

			Element uoaEl = new Element("uoa");
			element.addContent(uoaEl);
	
			Element id = new Element("id").addContent(uoa.getId().toString());
			uoaEl.addContent(id);

			Element name = new Element("description").addContent(uoa.getDescription());
			uoaEl.addContent(name);

			// selected is true only when a staff member was given and its uoa ids hold this unit's
			// id; with ids {3}, units 3 and 4 give true and false.
			boolean selected = false;
			if (staffMember != null
					&& !staffMember.getUoaIds().isEmpty()
					&& staffMember.getUoaIds().contains(uoa.getId())) {
				selected = true;
			}
			Element selectedEl = new Element("selected").addContent(Boolean.toString(selected));
			uoaEl.addContent(selectedEl);
		}

		return element;
	}
}
