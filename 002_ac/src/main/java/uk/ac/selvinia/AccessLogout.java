/*
 * Ends a user's session both here and at the central login service. It drops the stored user id,
 * logs who left, invalidates the session, expires the service cookie and sends the browser to the
 * central logout page. GET and POST behave the same.
 */
package uk.ac.selvinia;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import uk.ac.selvinia.ra2.StaffServlet;

/**
 * Log the user out of the central login service.
 *
 */
public
class AccessLogout extends StaffServlet {

   private static Logger logger = Logger.getLogger(AccessLogout.class);

   
   protected void doGet(HttpServletRequest request,HttpServletResponse response) throws javax.servlet.ServletException,java.io.IOException {
      doPost(request,response);
   }

   protected void doPost(HttpServletRequest request,HttpServletResponse response) throws javax.servlet.ServletException,java.io.IOException {
      try {
         // The id is read before it is removed so that the log line can still name the user.
         Object userId = request.getSession().getAttribute("userId");
         request.getSession().removeAttribute("userId");
         request.removeAttribute("user");
         
         logger.info("Logout id ["+userId+"] "+request.getSession().getId()+" has logged out");

         HttpSession session = request.getSession();
         if (session != null) {
            session.invalidate();
         }
         Cookie cookie = new Cookie("COSIGN_SERVICE","");
         // A max age of zero tells the browser to delete its COSIGN_SERVICE cookie at once, so the
         // browser stops sending it to this service.
         cookie.setMaxAge(0);
         response.addCookie(cookie);

         response.sendRedirect(response.encodeRedirectURL("https"+"://"+"login.university.example"+"/"+"logout.cgi"));
      }
      catch (Exception e) {
         // Any failure, the redirect included, reaches the container as a ServletException
         // wrapping the cause.
         throw new ServletException(e);
      }
   }
}
