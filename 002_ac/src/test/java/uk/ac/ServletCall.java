package uk.ac;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * One POST to a servlet as the container makes it: request parameters, request and session
 * attributes, and the path the servlet forwards to.
 */
public class ServletCall {

    public final Map parameters = new HashMap();
    public final Map attributes = new HashMap();
    public final Map session = new HashMap();
    public String forwardedTo;

    public void post(HttpServlet servlet) throws Exception {
        final RequestDispatcher dispatcher = (RequestDispatcher) proxy(RequestDispatcher.class, null, null);
        final ServletContext context = (ServletContext) proxy(ServletContext.class, null, dispatcher);
        servlet.init((ServletConfig) proxy(ServletConfig.class, null, context));
        HttpSession httpSession = (HttpSession) proxy(HttpSession.class, session, null);
        servlet.service((HttpServletRequest) proxy(HttpServletRequest.class, attributes, httpSession),
                (HttpServletResponse) proxy(HttpServletResponse.class, null, null));
    }

    /**
     * Attribute methods use the map, getParameter the parameters; getRequestDispatcher notes the
     * path; a method whose result type the given object has answers with it.
     */
    private Object proxy(Class type, final Map map, final Object result) {
        InvocationHandler handler = (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("getMethod")) {
                return "POST";
            } else if (name.equals("getParameter")) {
                return parameters.get(args[0]);
            } else if (name.equals("getAttribute")) {
                return map.get(args[0]);
            } else if (name.equals("setAttribute")) {
                return map.put(args[0], args[1]);
            } else if (name.equals("removeAttribute")) {
                return map.remove(args[0]);
            } else if (name.equals("getRequestDispatcher")) {
                forwardedTo = (String) args[0];
                return result;
            } else if (method.getReturnType().isInstance(result)) {
                return result;
            } else if (method.getReturnType() == boolean.class) {
                return Boolean.FALSE;
            } else if (method.getReturnType() == int.class) {
                return Integer.valueOf(0);
            }
            return null;
        };
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {type}, handler);
    }
}
