/*
 * Handles the login form. It checks the user name against the repository, optionally refreshes the
 * user from a central service, and binds the user id to the session when the password matches. It
 * then redirects to the container's j_security_check with the credentials so that the container
 * completes the login. All three form fields are passed on, and an absent j_uri becomes empty.
 */
package uk.ac.selvinia;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.MISclient.PublicationsServiceClient;
import uk.ac.exceptions.RAEAuthenticationException;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.User;
import uk.ac.beldelix.PasswordEncrypter;

public class LoginServlet extends HttpServlet {

    private static Logger logger = Logger.getLogger("login");
    /**
     * Resolved against the context path when the redirect URL is built.
     */
    private static String authURL = "j_security_check";

    public LoginServlet() {
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        execute(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        execute(request, response);
    }

    private void execute(HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            String uun = request.getParameter("j_username");
            String password = request.getParameter("j_password");
            String uri = request.getParameter("j_uri");
            if (uri == null) {
                uri = "";
            }

            User user = Repository.getInstance().getUsers().find(uun);

            if (user == null) {
                throw new RAEAuthenticationException("The user has no access permissions");
            }

            logger.info("LoginServlet id [" + user.getId() + "] " + user.getForename() + " " + user.getSurname() + " " + request.getSession().getId() + " has logged in");

            try {
                // A missing refreshuser property makes equals throw on null. That lands in the
                // catch below just like a failed service call, so login goes on without the
                // refresh.
                if (Repository.getInstance().getPropertyValue("refreshuser").equals("true")) {
                    user = Repository.getInstance().getUsers().find(user.getId());
                    new PublicationsServiceClient().PublicationsCfcGetUsers(user.getUun());
                }
            } catch (Exception e) {
                logger.error("Exception contacting central systems for validation of user " + user.getUun());
            }

            // A new login ends the one before, so that the user id set here (before the container
            // checks the password) never stands in a session the container has let in as another user.
            if (request.getRemoteUser() != null) {
                request.getSession().invalidate();
            }
            // The user id is bound only with the user's own password, which the container then checks too.
            if (PasswordEncrypter.encrypt(password, "SHA-1").equals(user.getPassword())) {
                request.getSession().setAttribute("userId", user.getId());
            }
            request.setAttribute("user", user);

            // The container receives the hashed form of the password, the same value compared
            // above, rather than the typed one.
            String authPath = request.getContextPath() + "/" + authURL + "?"
                    + "j_username" + "=" + URLEncoder.encode(uun, "UTF-8")
                    + "&j_password" + "=" + PasswordEncrypter.encrypt(password, "SHA-1")
                    + "&j_uri" + "=" + URLEncoder.encode(uri, "UTF-8");

            if (logger.isDebugEnabled()) {
                logger.debug("path : " + request.getContextPath() + "/" + authURL + " user " + uun + " uri " + uri);
            }

            response.sendRedirect(response.encodeRedirectURL(authPath));
        } catch (Exception e) {
            logger.error("LoginServlet.execute EXCEPTION " + e);
            // Only the message is kept, so callers see a plain IOException without the original
            // cause.
            throw new IOException(e.getMessage());
        }
    }
}
