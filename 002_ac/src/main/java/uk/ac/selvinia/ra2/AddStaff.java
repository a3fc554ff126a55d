/*
 * Inserts a fixed set of sample records: a department, a unit of assessment, and a staff member.
 * Nothing is written to the response, so the client receives an empty reply.
 */
package uk.ac.selvinia.ra2;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.ac.welrolor.Department;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;
import uk.ac.welrolor.UnitOfAssessment;

public class AddStaff extends HttpServlet {
	
	protected void doGet( HttpServletRequest request, HttpServletResponse response ) 
	throws ServletException, IOException {
		doPost( request, response );
	}
	
	protected void doPost( HttpServletRequest request, HttpServletResponse response ) 
	throws ServletException, IOException {
		try {
			Department dept = new Department( "Test Dept", "Test Dept Desc");
			Integer deptId = Repository.getInstance().getDepartments().insert(dept);
			
			// The unit is linked through the id returned by the department insert, and the staff
			// member through the id returned by the unit insert, so the inserts must run in this
			// order.
			UnitOfAssessment uoa = new UnitOfAssessment( deptId, "Test UOA" );
			Integer uoaID = Repository.getInstance().getUoas().insert(uoa);
			StaffMember staffMember = new StaffMember( new Integer(12250), "jdoe", "Doe", "J.D.", 'F', 
					new Integer( 1976 ), 'C', true);
			staffMember.addUoaId(uoaID);
			Repository.getInstance().getStaff().insert( staffMember );
		}
		catch ( Exception e ) {
			throw new ServletException(e);
		}
	}
}
