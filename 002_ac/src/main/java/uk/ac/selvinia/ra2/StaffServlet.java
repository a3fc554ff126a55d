package uk.ac.selvinia.ra2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.ac.exceptions.RAEAuthenticationException;
import uk.ac.welrolor.Department;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.UnitOfAssessment;
import uk.ac.welrolor.User;

/**
 * Common class containing common actions
 */
public abstract class StaffServlet extends HttpServlet
{
	/**
	 * Handle get requests
	 * 
	 * @param	request	The HTTP request
	 * @param	response	The HTTP response
	 * @exception IOException An error occurred
	 * @exception ServletException An error occurred
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doPost(request, response);
	}

	
	/**
	 * Handle POST requests - this is the part of the servlet implemented by the subclass
	 * 
	 * @param	request	The HTTP request
	 * @param	response	The HTTP response
	 * @exception IOException A problem occurred
	 * @exception ServletException A problem occurred
	 */
	protected abstract void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
	
	
	/**
	 * Set the user view
	 * 
	 * @param	request	The request
	 * @throws Exception The logged in user could not be recognised
	 */
	protected static void setUserView(HttpServletRequest request) throws Exception
	{
		Integer userId = (Integer) request.getSession().getAttribute("userId");
		try
		{
			User user = Repository.getInstance().getUsers().find(userId);
			if (user == null)
			{
				throw new ServletException("Cannot find logged in user");
			}
			request.setAttribute("user", user);
			if (user.getUoaId() != null)
			{
				UnitOfAssessment uoa = Repository.getInstance().getUoas().find(user.getUoaId());
				List uoas = new ArrayList();
				uoas.add(uoa);
				request.setAttribute("uoas", uoas);
			}
			else if (user.getDepartmentId() != null)
			{	
				List depts = new ArrayList();
				Department dept = user.getDepartment();
				depts.add(dept);
				depts.addAll(dept.getSubDepartments()); 
				request.setAttribute("schools", depts);
			}
			else
			{
				throw new RAEAuthenticationException("The user " + user.getForename() + " " + user.getSurname() + " has no access permissions");
			}
		}
		catch (RAEAuthenticationException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			RAEAuthenticationException rae = new RAEAuthenticationException("The user was not recognised for id" + userId);
			rae.initCause(ex);
			throw rae;
		}
	}
	
	
}
