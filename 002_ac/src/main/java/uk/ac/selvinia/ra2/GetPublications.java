/*
 * Gathers one staff member's publications for the publications page. doPost finds the member from
 * staffId and, when configured, searches an external repository by name through querySRW.
 * getPublicationsList merges the member's own items with any search results whose identifier.uri
 * matches none of them. The sorted list goes into the session as "publications" and the member
 * into the request as "staff" before the JSP is forwarded to.
 */
package uk.ac.selvinia.ra2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

import uk.ac.garrobex.RepositoryClient;
import uk.ac.handlers.SrwHandler;
import uk.ac.welrolor.Metadata;
import uk.ac.welrolor.MetadataList;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffItem;
import uk.ac.welrolor.StaffMember;
import uk.ac.beldelix.PublicationBean;

public class GetPublications extends HttpServlet {
    Logger logger = Logger.getLogger(GetPublications.class);

    public GetPublications() {
        super();
    }
    
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }
    
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // get the staff member and their publications
        try {
            // Without a staffId both stay null, and the JSP receives a null list and a null staff
            // member.
            List staffItems = null;
            StaffMember staffMember = null;
            String staffId = request.getParameter("staffId");
            if (staffId != null) {
                staffMember = Repository.getInstance().getStaff().find(new Integer(staffId));
                if (staffMember == null) {
                    throw new ServletException("Staff member does not exist");
                }
                try {
                    List queryResult = new ArrayList();
                    String uri = Repository.getInstance().getPropertyValue("dspace.path");
                    // The search runs only when the dspace.path property is non-empty; otherwise
                    // the list holds only the member's own items.
                    if (uri != null && uri.length() > 0) {
                        queryResult = querySRW(staffMember.getSurname(), staffMember.getForename());
                    }
                    staffItems = getPublicationsList(staffMember, queryResult);
                    Collections.sort(staffItems);
                } catch (Exception e) {
                    logger.error("GetPublications.doPost Exception " + e);
                    staffItems = getPublicationsList(staffMember, new ArrayList());
                    Collections.sort(staffItems);
                }
            }
            request.getSession().setAttribute("publications", staffItems);
            
            // forward to the report jsp
            RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/ra2/publications.jsp");
            request.setAttribute("staff", staffMember);
            dispatcher.forward(request, response);
            
        } catch (Exception e) {
            logger.error("GetPublications.doPost Exception " + e);
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

    /**
     * First builds one bean per StaffItem from the item's metadata, number, other staff, RAE flag
     * and id, with the fifth argument false; the member is removed from the item's staff list.
     * Each search result is then checked against every bean by identifier.uri. If any of its
     * values equals any bean's value, the result is dropped. Otherwise it is appended with no
     * number, staff or id and the fifth argument true. Example: own URIs u1, u2 and results u2, u3
     * give three beans.
     */
    private static List getPublicationsList(StaffMember staffMember, List queryResult) throws Exception {
        List staffItems = staffMember.getStaffItems();
        List publicationsList = new ArrayList();
        Iterator iter = staffItems.iterator();
        while(iter.hasNext()) {
            StaffItem item = (StaffItem)iter.next();
            List itemStaff = item.getItem().getStaff();
            itemStaff.remove(staffMember);
            PublicationBean pub = new PublicationBean(
                    item.getItem().getMetadataList(), item.getNumber(), itemStaff, 
                    item.isRae(), false, item.getItem().getId());
            
            publicationsList.add(pub);
        }
        
        Iterator resultsIterator = queryResult.iterator();
        while(resultsIterator.hasNext()) {
            MetadataList resultItem = (MetadataList)resultsIterator.next();
            // check this item against known publications via the identifier.uri
            Metadata[] resultMetadata = resultItem.getMetadata(
                    Repository.getInstance().getMetadataTypes().findType("identifier.uri").getId());

            boolean published = false;
            Iterator pit = publicationsList.iterator();
            while(pit.hasNext()) {
                PublicationBean bean = (PublicationBean)pit.next();
                MetadataList list = bean.getMetadataList();
                Metadata[] itemMetadata = list.getMetadata(
                        Repository.getInstance().getMetadataTypes().findType("identifier.uri").getId());
                for(int index = 0; index < resultMetadata.length; index++) {
                    Metadata rMetadata = resultMetadata[index];
                    for(int idx = 0; idx < itemMetadata.length; idx++) {
                        Metadata iMetadata = itemMetadata[idx];
                        if (rMetadata.getValue().equals(iMetadata.getValue())) {
                            published = true;
                        }
                    }   
                }
            }
            
            if (!published) {
                publicationsList.add(new PublicationBean(resultItem, null, null, false, true, null));
            }
        }
        
        return publicationsList;
    }
    
    /**
     * Sends "surname forename" with the "dspace" property group to the repository client. The
     * returned text is parsed as UTF-8 bytes by SrwHandler, whose list getPublicationsList reads
     * as MetadataList entries. Failures are logged and rethrown as ServletException, which
     * doPost's inner catch turns into the fallback list.
     */
    private List querySRW(String surname, String forename) throws ServletException {
        try {
            Map properties = Repository.getInstance().getProperties("dspace");
            String uri = (String)properties.get("dspace.path");
            RepositoryClient client = new RepositoryClient(uri);
            
            String query = surname + " " + forename;
            String output = client.getRecords(query, null, null, null, "dspace", properties);
            
            if (logger.isDebugEnabled()) {
                logger.debug("GetPublications.querySRW " + output);
            }
            
            InputStream is = new ByteArrayInputStream(output.getBytes("UTF-8"));
            InputSource source = new InputSource(is);
            SrwHandler handler = new SrwHandler(source);
            return handler.getList();
        } catch (Exception e) {
            logger.error("GetPublications.querySRW Exception " + e);
            throw new ServletException(e);
        }
    }

}
