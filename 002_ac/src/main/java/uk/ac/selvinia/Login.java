/*
 * Logs in a user the container has already authenticated. The remote user name is looked up, the
 * user's id is stored in the session, and the browser goes either to a requested page inside this
 * application or to /index.jsp.
 */
package uk.ac.selvinia;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.exceptions.RAEAuthenticationException;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.User;

/**
 * Check the user id exists in the database
 */
public
class Login extends HttpServlet {

  private Logger logger  = Logger.getLogger(Login.class);

   protected void doGet(HttpServletRequest request,HttpServletResponse response) throws javax.servlet.ServletException,java.io.IOException {
      doPost(request,response);
   }

   protected void doPost(HttpServletRequest request,HttpServletResponse response) throws javax.servlet.ServletException,java.io.IOException {
      try {
         // getRemoteUser is null when the container has not authenticated the request.
         String uun = request.getRemoteUser();
         User user = Repository.getInstance().getUsers().find(uun);

         if (user == null) {
            throw new RAEAuthenticationException("The user has no access permissions");
         }

         logger.info("id ["+user.getId()+"] "+user.getForename()+" "+user.getSurname()+" has logged in");

         request.getSession().setAttribute("userId",user.getId());
         request.setAttribute("user",user);

         String page = request.getParameter("nextPage");
         int contextLength = request.getContextPath().length();
         // nextPage is followed only when it lies under the context path and its remainder does
         // not start with "//" or "/\", which browsers can read as naming another host. With
         // context "/ra2", "/ra2/staff" redirects to "/ra2/staff", while "/ra2//x" and "/other"
         // fall back to the index page.
         if (page != null && page.length() > contextLength && page.startsWith(request.getContextPath() + "/")
               && !page.startsWith("//", contextLength) && !page.startsWith("/\\", contextLength)) {
            response.sendRedirect(response.encodeRedirectURL(request.getContextPath() + page.substring(contextLength,page.length())));
         }
         else {
            RequestDispatcher dis = getServletContext().getRequestDispatcher("/index.jsp");
            dis.forward(request,response);
         }
      }
      catch (Exception e) {
         throw new ServletException(e);
      }
   }
}
