/*
 * Lets an admin set a new password for the user given by editUserId. After the admin check, both
 * password fields are copied into instance fields and validated. When they are valid, the trimmed
 * password is passed through PasswordEncrypter with SHA-1 and stored, and control forwards to the
 * user list. Otherwise the messages and the user id go back to the password form.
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

public class ChangePassword extends AdminStaffServlet {

  /**
   * Per-request form values held on the shared servlet instance; doPost is synchronized so that
   * another request cannot overwrite them before validate reads them.
   */
  private String password;
  private String confirmPassword;
  private Logger logger = Logger.getLogger(ChangePassword.class);

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doPost(request, response);
  }

  protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      checkUserView(request);
      password = request.getParameter("password");
      confirmPassword = request.getParameter("confirmPassword");
      String userId = request.getParameter("editUserId");
      List errors = validate();
      if (errors.isEmpty()) {
        // A missing or unknown user id skips the update but still forwards to the user list as on
        // success.
        if (userId != null && userId.length() > 0) {
          User user = Repository.getInstance().getUsers().find(new Integer(request.getParameter("editUserId")));
          if (user != null) {
            // Validation sees the untrimmed text while the trimmed text is encrypted, so a
            // password of ' abc ' is stored as the result for 'abc'.
            user.setPassword(PasswordEncrypter.encrypt(password.trim(), "SHA-1"));
            Repository.getInstance().getUsers().update(user);
          }
        }
        RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/setupUsers");
        dis.forward(request, response);
      } else {
          if (userId != null && userId.length() > 0) {
			  request.setAttribute("editUserId", userId);
		  } 
        request.setAttribute("errors", errors);
        RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/setupPassword");
        dis.forward(request, response);
      }
    } catch (Exception e) {
        logger.error("EditUser.doPost Exception " + e);
        throw new ServletException(e.getMessage());
    }
  }

  private List validate() {
    List errorMessages = new ArrayList();
    if (password == null || password.length() == 0) {
      errorMessages.add("Password cannot be empty");
    }
    if (confirmPassword == null || confirmPassword.length() == 0) {
      errorMessages.add("Confirm Password cannot be empty");
    }
    // Each rule adds its own message, so a password of abc with an empty confirmation yields two
    // messages: Confirm Password cannot be empty, and the mismatch message.
    if (!password.equals(confirmPassword)) {
      errorMessages.add("Password and Confirm Password must match");
    }
    return errorMessages;
  }
}
