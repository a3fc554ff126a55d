/*
 * Handles the contact form by checking that the name, email address, institution and feedback
 * fields are all present and non-empty, then either mailing them as one feedback message or
 * sending the user back to the form. When any field is missing it sets an error flag and forwards
 * back to the contact page. On success it mails a labelled plain-text summary to the configured
 * address and forwards to the home page. Any failure is logged and rethrown as a ServletException.
 */
package uk.ac.selvinia;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.selvinia.ra2.StaffServlet;
import uk.ac.welrolor.Repository;
import uk.ac.beldelix.EmailSystem;

public class SendFeedback extends StaffServlet {

  private Logger logger = Logger.getLogger(SendFeedback.class);

  /**
   * GET requests are handled exactly like POST, so the form fields may also come from the query
   * string.
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doPost(request, response);
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      String name = request.getParameter("name");
      String emailaddress = request.getParameter("emailaddress");
	  String institution = request.getParameter("institution");
      String feedback = request.getParameter("feedback");
      // An empty string counts as missing, so each of the four fields needs at least one
      // character; whitespace-only values still pass.
      if (name == null || feedback == null || emailaddress == null || institution == null
          || name.length() == 0 || feedback.length() == 0 || emailaddress.length() == 0 || institution.length()==0) {
		request.setAttribute("error", "true");
        RequestDispatcher dis = getServletContext().getRequestDispatcher("/contact_us.jsp");
        dis.forward(request, response);
      } else {
        EmailSystem.setTestMode(false);
        String[] toList = new String[1];
		// The single recipient comes from the repository property mail.to.address, and the
		// submitter's own address is passed as the last argument of sendMessage.
		toList[0] = Repository.getInstance().getPropertyValue("mail.to.address");
        StringBuffer content = new StringBuffer();
        content.append("Name: ").append(name).append("\n");
        content.append("Email: ").append(emailaddress).append("\n");
        content.append("Institution: ").append(institution).append("\n");
        content.append("Feedback: ").append(feedback).append("\n");
        EmailSystem.sendMessage(toList, "Feedback", content.toString(), emailaddress);
        RequestDispatcher dis = getServletContext().getRequestDispatcher("/index.jsp");
        dis.forward(request, response);
      }
    } catch (Exception e) {
        logger.error("SendMail.doPost Exception " + e);
     throw new ServletException(e);
    }
  }
}
