/*
 * Answers a request for the metadata fields of one publication type as an XML document, optionally
 * filled with one item's stored values. doPost looks the type up and may widen its field map with
 * every repository field. arrangeMetadataTypes then rebuilds the map in repository order, each
 * unqualified field followed by its children, and toXml turns that ordered map into elements. The
 * chosen type id is also left in the session under "publicationType".
 */
package uk.ac.selvinia.ra2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import uk.ac.welrolor.Item;
import uk.ac.welrolor.Metadata;
import uk.ac.welrolor.MetadataList;
import uk.ac.welrolor.MetadataType;
import uk.ac.welrolor.PublicationType;
import uk.ac.welrolor.Repository;

public class GetPublicationTypes extends HttpServlet {
    Logger logger = Logger.getLogger(GetPublicationTypes.class);
    
    public GetPublicationTypes() {
        super();
    }
    
    /**
     * Empty override: nothing is prepared per instance, since every lookup goes through
     * Repository.getInstance() at request time.
     */
    public void init(ServletConfig config) throws ServletException {
    }
    
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }
    
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        try {
            // A missing or non-numeric publicationType makes new Integer throw, and the catch
            // below answers that with status 500.
            String publicationTypeId = request.getParameter("publicationType");
            String itemId = request.getParameter("itemId");
            String all = request.getParameter("all");
            
            PublicationType publicationType = Repository.getInstance().getPublicationTypes().find(new Integer(publicationTypeId));
            if (publicationType == null) {
                throw new ServletException("No publication type matches the id " + publicationTypeId);
            } else {
                request.getSession().setAttribute("publicationType", publicationType.getId());
            }
            
            // Keys are MetadataType objects and values are Booleans, which toXml prints as the
            // mandatory flag.
            Map metadataTypes = publicationType.getMetadataTypes();
            // With all=all, every repository field not already on the type is put in with
            // mandatory false. For example, a type with 3 of 10 fields yields 10 entries, and the
            // 3 keep their own flags. These puts go into the map returned by getMetadataTypes.
            if (all != null && all.equals("all")) {
                List repositoryMetadataTypes = Repository.getInstance().getMetadataTypes().getAll();
                Iterator iter = repositoryMetadataTypes.iterator();
                while(iter.hasNext()) {
                    MetadataType mt = (MetadataType)iter.next();
                    if (!metadataTypes.containsKey(mt)) {
                        metadataTypes.put(mt, Boolean.valueOf(false));
                    }
                }
            }
            // and get a special ordering
            LinkedHashMap arrangedMetadataTypes = arrangeMetadataTypes(metadataTypes);
            
            response.setContentType("text/xml");
            response.setHeader("Cache-Control", "no-cache");
            // An empty arranged map gives a 200 with an empty body instead of an XML document.
            if (!arrangedMetadataTypes.isEmpty()) {
                Item item = null;
                // The literal "undefined" counts as no itemId, so only the field definitions are
                // sent.
                if (itemId != null && !itemId.equals("undefined")) {
                    item = Repository.getInstance().getItems().find(new Integer(itemId));
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("GetPublicationTypes.doPost item " + item);
                }
                
                Element ptdata = toXml(arrangedMetadataTypes, item);
                Document doc = new Document(ptdata);
                XMLOutputter xo = new XMLOutputter();
                String output = xo.outputString(doc);
                
                if (logger.isDebugEnabled()) {
                    logger.debug("GetPublicationTypes.doPost output " + output);
                }
                response.getWriter().write(output);
                response.setStatus(HttpServletResponse.SC_OK);
            }
            else {
                returnEmpty(response);
            }
        } catch (Exception e) {
            logger.error("GetPublicationTypes Exception " + e);
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

    /**
     * Walks every repository metadata type in order. A type with a non-empty qualifier is skipped
     * together with its child loop. Any other type is added unless already present, and its
     * children follow it. Example: A with child C, then B, gives A, C, B. A type first added as a
     * child keeps that place when reached again, because a LinkedHashMap put on an existing key
     * keeps the first position.
     */
    private LinkedHashMap arrangeMetadataTypes(Map metadataTypes) throws Exception {
        LinkedHashMap arranged = new LinkedHashMap();
        // get all metadata types and bring in parent/child relationships
        Repository repository = Repository.getInstance();
        List allTypes = repository.getMetadataTypes().getAll();
        Iterator iter = allTypes.iterator();
        while(iter.hasNext()) {
            MetadataType type = (MetadataType)iter.next();
            if (type.getQualifier() != null && type.getQualifier().length() != 0) {
                continue;
            } else if (!arranged.containsKey(type)) {
                addType(metadataTypes, arranged, type);
            }
            List children = type.getChildren();
            Iterator cIter = children.iterator();
            while(cIter.hasNext()) {
                MetadataType child = (MetadataType)cIter.next();
                addType(metadataTypes, arranged, child);
            }
        }
        return arranged;
    }

    /**
     * With a null or empty input map, every type is accepted as not mandatory. Otherwise a type is
     * kept only if it is a key of the input map, and it takes that map's Boolean. Types outside a
     * non-empty map are silently left out.
     */
    private void addType(Map metadataTypes, LinkedHashMap arranged, MetadataType type) {
        if (metadataTypes == null || metadataTypes.isEmpty()) {
            arranged.put(type, Boolean.FALSE);
        } else if (metadataTypes.containsKey(type)) {
            arranged.put(type, metadataTypes.get(type));
        }
    }
    
    /**
     * Sends a 200 with an empty body under the content type doPost already set.
     */
    private static void returnEmpty(HttpServletResponse response) throws IOException {
        response.setStatus(HttpServletResponse.SC_OK);
        response.getWriter().write("");
    }
    
    /**
     * Emits one metadata element per key, in the map's iteration order, holding id, display name,
     * hierarchy, mandatory as "true" or "false", and parentId only when there is a parent. With an
     * item, each stored value for that type becomes a value element with its valueId and data, so
     * a field with two stored values gets two value children.
     */
    public static Element toXml(Map metadataTypes, Item item) throws Exception {
        Element mtd = new Element("metadatatypes");
        List keys = new ArrayList(metadataTypes.keySet());
        Iterator iter = keys.iterator();
        while(iter.hasNext()) {
            Element e = new Element("metadata");
            mtd.addContent(e);
            MetadataType type = (MetadataType)iter.next();
            Boolean mandatory = (Boolean)metadataTypes.get(type);
            e.addContent((new Element("id")).addContent(type.getId().toString()));
            e.addContent((new Element("name")).addContent(type.getDisplayName()));
            e.addContent(new Element("hierarchy").addContent("" + type.getHierarchy()));
            e.addContent(new Element("mandatory").addContent(mandatory.toString()));
            if (type.getParentId() != null) {
                e.addContent(new Element("parentId").addContent(type.getParentId().toString()));
            }
            if (item != null) {
                MetadataList list = item.getMetadataList();
                Metadata[] md = list.getMetadata(type.getId());
                // A type with no stored values for the item returns null here and gets no value
                // elements.
                if (md != null) {
                    for (int j = 0; j < md.length; j++) {
                        Metadata m = md[j]; 
                        Element vel = new Element("value");
                        e.addContent(vel);
                        vel.addContent(new Element("valueId").addContent(m.getId().toString()));
                        vel.addContent(new Element("data").addContent(m.getValue()));
                    }
                }
            }
        }
        return mtd;
    }

}
