/*
 * Forwards every GET or POST to /admin/import_schools.jsp, loading no data first. Any failure in
 * the forward is logged and rethrown as a ServletException.
 */
package uk.ac.selvinia.admin;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/** View school importer */
public class ViewSchoolImporter extends HttpServlet {
    private Logger logger = Logger.getLogger(uk.ac.selvinia.ra2.ViewImporter.class);

    protected void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {	
    	// GET shares the POST path.
    	doPost(request, response);
	}	
    
    protected void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        try {    
            RequestDispatcher dis = getServletContext()
            	.getRequestDispatcher("/admin/import_schools.jsp");
        	// The request is passed on unchanged, so parameters sent to this servlet reach the
        	// JSP.
        	dis.forward(request, response);
        } catch (Exception e) {
            logger.error("ViewImporter.doPost Exception " + e);
            throw new ServletException(e);
        }
    }
}
