/*
 * Servlet that builds the connection pool when the container initializes it and publishes it in
 * the servlet context under the name ConnectionServlet. It answers GET with the pool's HTML
 * listing. A failed pool setup becomes a ServletException, so the servlet does not go into
 * service.
 */
package uk.ac.db;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ConnectionServlet extends HttpServlet {

    private ConnectionPool connectionPool;
    static private String KEY = "ConnectionServlet";

    private Logger logger = Logger.getLogger(ConnectionServlet.class);

    public void init(ServletConfig cfg) throws ServletException {
        super.init(cfg);
        connectionPool = new ConnectionPool();
        try {
            connectionPool.initialize();
            // Turns on the 20-minute sweep, so a connection that is lent and never returned is
            // eventually closed and replaced.
            connectionPool.setInuseTimeout();
        } catch (Exception e) {
            logger.error(e);
            throw new ServletException("Unable to initialize connection pool");
        }

        // The attribute is stored only after initialization succeeds, so anything that reads it
        // gets a ready pool.
        getServletContext().setAttribute(KEY, connectionPool);
        logger.info("db init is done");
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.println(connectionPool.printPool());
        out.close();
    }

    public void destroy() {
        // The attribute is removed before the connections are closed, so a lookup after this point
        // finds nothing rather than a pool being torn down.
        getServletContext().removeAttribute(KEY);
        if (connectionPool != null) {
            connectionPool.destroy();
        }
        super.destroy();
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("ConnectionServlet");
        sb.append("{}");
        return sb.toString();
    }
}
