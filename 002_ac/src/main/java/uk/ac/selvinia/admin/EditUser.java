/*
 * Creates or updates an application user from an admin form. As in the staff member editor, doPost
 * stores the request parameters in instance fields and is synchronized so concurrent requests
 * cannot mix them. validate checks those fields, and setUserData copies them onto the User. A
 * valid form saves the user and forwards to the user setup page with the list's departmentId and
 * uoaId filters; an invalid one forwards back to the user view with the errors.
 */
package uk.ac.selvinia.admin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Repository;
import uk.ac.welrolor.User;
import uk.ac.beldelix.PasswordEncrypter;

public class EditUser extends AdminStaffServlet
{
  private String staffNo;
  private String uun;
  private String forename;
  private String surname;
  private String userLevel;
  private String adminUser;
  private String deptId;
  private String uoaId;
  private String password;
  private String confirmPassword;
  private String userId;

  private Logger logger = Logger.getLogger(EditUser.class);

  protected void doGet(HttpServletRequest request,
                       HttpServletResponse response)
    throws ServletException, IOException
  {
    doPost(request, response);
  }

  protected synchronized void doPost(HttpServletRequest request,
    HttpServletResponse response)
    throws ServletException, IOException
  {
    try
    {
      checkUserView(request);

      staffNo = request.getParameter("staffNo");
      uun = request.getParameter("uun");
      forename = request.getParameter("forename");
      surname = request.getParameter("surname");
      userLevel = request.getParameter("level");
      adminUser = request.getParameter("admin");
      deptId = request.getParameter("userDeptId");
      uoaId = request.getParameter("userUoaId");
      password = request.getParameter("password");
      confirmPassword = request.getParameter("confirmPassword");
      userId = request.getParameter("editUserId");

      List errors = validate();

      if (errors.isEmpty())
      {
        if (userId != null && userId.length()>0)
        {
          User user =
            Repository.getInstance().getUsers().find(new Integer(request.getParameter("editUserId")));
          if (user != null)
          {
            setUserData(user, request);
            Repository.getInstance().getUsers().update(user);
          }
        }
        else
        {
          User user = new User();
          // The password is set only when inserting, from the trimmed value with the SHA-1
          // algorithm name; an edit here never changes the stored password.
          user.setPassword(PasswordEncrypter.encrypt(password.trim(), "SHA-1"));
          setUserData(user, request);
          Repository.getInstance().getUsers().insert(user);
        }

        // The departmentId and uoaId read here are the setup list's filter parameters, separate
        // from the userDeptId and userUoaId submitted for the user itself.
        RequestDispatcher dis = getServletContext()
          .getRequestDispatcher("/action/setupUsers?departmentId=" + request.getParameter("departmentId") +
            "&uoaId=" + request.getParameter("uoaId"));
        dis.forward(request, response);
      }
      else
      {
        if (userId != null && userId.length()>0)
        {
          // Keeps the id so the view reopens the user being edited rather than a blank form.
          request.setAttribute("editUserId", userId);
        }

        request.setAttribute("errors", errors);
        RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/viewUser");
        dis.forward(request, response);
      }
    }
    catch (Exception e)
    {
      logger.error("EditUser.doPost Exception " + e);
      throw new ServletException(e.getMessage());
    }
  }

  private List validate()
  {
    List errorMessages = new ArrayList();

    // Exactly one of department and uoa must be given: both empty and both set each add a message.
    if ((deptId == null || deptId.length()==0) && (uoaId == null || uoaId.length()==0))
    {
      errorMessages.add("Either a uoa or a department must be selected");
    }
    else if (deptId != null && deptId.length()>0 && uoaId != null && uoaId.length()>0)
    {
      errorMessages.add("Either a uoa or a department must be selected, not both");
    }

    //only validate the password if creating a new user
    if (userId == null || userId.length() == 0)
    {
      if (!password.equals(confirmPassword)) {
        errorMessages.add("Password and Confirm Password must match");
      }
    }

    if (staffNo == null || staffNo.length()==0)
    {
      errorMessages.add("Staff No is mandatory");
    }
    else
    {
      try
      {
        new Integer(staffNo);
      }
      catch(NumberFormatException e)
      {
        errorMessages.add("Staff No must be numeric");
      }
    }
    if (uun == null || uun.length()==0)
    {
      errorMessages.add("Username is mandatory");
    }
    return errorMessages;
  }

  /**
   * Records who made the change by looking up the logged-in user from the session's userId and
   * writing forename, surname and id, e.g. "forename surname [7]". If that user is not found, the
   * field is left as it was.
   */
  private void setUserData(User editUser, HttpServletRequest request) throws Exception
  {
    User user = 
      Repository.getInstance().getUsers().find((Integer)request.getSession().getAttribute("userId"));
    if (user != null)
    {
      editUser.setLastUpdateBy(user.getForename() + " " + user.getSurname()
        + " [" + user.getId() + "]");
    }

    editUser.setStaffNo(new Integer(staffNo));
    editUser.setUun(uun);
    editUser.setForename(forename);
    editUser.setSurname(surname);
    // Any level other than power, including none, makes an ordinary user; admin is set only when
    // the admin parameter is exactly admin.
    if (userLevel != null && userLevel.equals("power"))
    {
      editUser.setPowerUser(true);
    }
    else
    {
      editUser.setPowerUser(false);
    }
    editUser.setAdminUser(adminUser != null && adminUser.equals("admin"));

    // Setting one link clears the other, so a saved user is tied to a department or a uoa, not
    // both.
    if (deptId != null && deptId.length()>0)
    {
      editUser.setDepartmentId(new Integer(deptId));
      editUser.setUoaId(null);
    }
    else if (uoaId != null && uoaId.length()>0)
    {
      editUser.setUoaId(new Integer(uoaId));
      editUser.setDepartmentId(null);
    }
  }
}
