/*
 * Shows the help page to the logged-in user. The user id stored in the session is looked up, the
 * user is put on the request as "user", and the request is forwarded to /help/help.jsp.
 */
package uk.ac.selvinia;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.ac.selvinia.ra2.StaffServlet;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.User;

public class Help extends StaffServlet {

   public Help() {
   }

   public void doGet(HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException {
      doPost(request, response);
   }

   public void doPost(HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException {
      Integer userId = (Integer)request.getSession().getAttribute("userId");

      User user = null;

      try {
         user = Repository.getInstance().getUsers().find(userId);
         if (user == null) {
            throw new ServletException("Cannot find logged in user");
         }
         request.setAttribute("user", user);
      }
      catch (Exception e) {
         // Any failure in the lookup, a missing user included, sends the browser to the logout
         // servlet instead. The return keeps the forward below from running on an already
         // committed response.
         response.sendRedirect(response.encodeRedirectURL(request.getContextPath() + "/logout"));
         return;
      }


      RequestDispatcher dis = getServletContext().getRequestDispatcher("/help/help.jsp");
      dis.forward(request, response);
   }
}
