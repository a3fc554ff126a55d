/*
 * Records which publications a staff member has chosen for the RAE. The choices come from a
 * "publications" list in the session, and each ticked entry is sent as a request parameter named
 * after its metadata list id. The servlet sends the user back to /action/searchDSpace when that
 * list is missing, when more than four entries are ticked, or when no RAE items remain. Otherwise
 * it clears the member's RAE flags and creates Item records for publications not yet stored. It
 * then links or renumbers the ticked ones and may fetch DSpace files. Finally it saves the items
 * and shows staff_publications.jsp.
 */
package uk.ac.selvinia.ra2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Item;
import uk.ac.welrolor.Metadata;
import uk.ac.welrolor.MetadataList;
import uk.ac.welrolor.MetadataType;
import uk.ac.welrolor.PublicationType;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffItem;
import uk.ac.welrolor.StaffMember;
import uk.ac.beldelix.PublicationBean;

public class SelectPublications extends StaffServlet {

    private Logger logger = Logger.getLogger(SelectPublications.class);


    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        doPost(request,response);

    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        try
        {
            // staffId is required. A missing or non-numeric value throws NumberFormatException,
            // which the outer catch wraps.
            Integer staffId = new Integer(request.getParameter("staffId"));
            StaffMember staffMember = Repository.getInstance().getStaff().find(staffId);
            if(staffMember == null)
            {
                throw new ServletException("No staff member found matching id "+staffId);
            }

            int index = 1;
            // The search page keeps this list in the session. Without it, control goes back to the
            // search with the staffId so the user can search first.
            List publications = (List)request.getSession().getAttribute("publications");
            if(publications == null)
            {
                request.setAttribute("staffId", staffId);
                RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/searchDSpace");
                dis.forward(request, response);
                return;
            }
            int raeItems = 0;
            // The first pass only counts ticked entries, so nothing is changed before the limit
            // check.
            for(Iterator iterator = publications.iterator(); iterator.hasNext();)
            {
                PublicationBean bean = (PublicationBean)iterator.next();
                MetadataList ml = bean.getMetadataList();
                String mlId = ml.getIdAsString();
                if(request.getParameter(mlId)!=null)
                {
                  raeItems++;
                }
            }

            // Four ticked entries are accepted and five are rejected. The error goes back to the
            // search page and the member's items stay unchanged.
            if(raeItems > 4)
            {
                request.setAttribute("staffId", staffId);
                List errors = new ArrayList();
                errors.add("Only four publications can be selected for the RAE");
                request.setAttribute("errors",errors);
                RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/searchDSpace");
                dis.forward(request, response);
                return;
            }

            // Every RAE flag is cleared before the second pass, so only items ticked in this
            // request end up flagged. Items left unticked lose their RAE status.
            staffMember.setItemsNotRae();
            for(Iterator selectedIterator = publications.iterator(); selectedIterator.hasNext();)
            {

                //find the selected publications id
                PublicationBean bean = (PublicationBean)selectedIterator.next();
                MetadataList ml = bean.getMetadataList();
                String mlId = ml.getIdAsString();
                if(request.getParameter(mlId)!=null)
                {
                   // The item is looked up by the metadata list's id. When none exists, a new Item
                   // is created with the session user as its owner, and its type is taken from the
                   // metadata.
                   Item item = Repository.getInstance().getItems().find(ml.getId());
                   if(item == null)
                   {
                       Integer userId = (Integer) request.getSession().getAttribute("userId");
                       if (userId == null)
                            throw new ServletException("There is no valid user logged in");
                       item = new Item(userId);
                       //get the publication type from the metadata
                       PublicationType pubType = getPublicationType(ml);
                       item.setPublicationTypeId(pubType.getId());
                       if(bean.isDspace())
                       {
                        item.setIr(true);
                       }
                       Repository.getInstance().getItems().insert(item);
                   }
                   //we have an item so make sure that the staff item doesnt already exist
                   StaffItem si = staffMember.getStaffItem(item);
                   // index goes up for each ticked entry, new link or existing, in list order. For
                   // example, three ticked entries get numbers 1, 2 and 3.
                   Integer number = new Integer(index++);
                   // A new link is created already flagged RAE, and the publication's metadata is
                   // inserted against the item id. An existing link only gets its flag set again
                   // and its new number, and no metadata is inserted.
                   if(si == null)
                   {

                       si = new StaffItem(staffId,item.getId(),number,true,null);
                       staffMember.addStaffItem(si);

                       //add metadata if there is any
                       for(Iterator metadataIterator = ml.iterator(); metadataIterator.hasNext();)
                       {
                         Metadata m = (Metadata)metadataIterator.next();
                         m.setItemId(item.getId());
                         m.insert();
                       }
                       if(logger.isDebugEnabled())
                         logger.debug("SelectPublications.doPost is handlers = "+bean.isDspace());

                   }
                   else
                   {
                       si.setRae(true);
                       si.setNumber(number);
                   }
                    // check if there is an irId associated with the metadata for poss. files

                    Integer irId = null;
                    if(bean.getItem() != null)
                         irId = bean.getItem().getIrId();

                   // Files are fetched only for DSpace or IR items that have no irId on the bean's
                   // item and no files stored yet. This stops a second fetch on later selections.
                   if(bean.isDspace() || item.isIr())
                   {
                       if(irId == null && item.getFiles().isEmpty())
                       {
                           if(logger.isDebugEnabled())
                            logger.debug("SelectPublications.doPost GET METS FILES");
                           item.getDSpaceFiles();
                       }
                   }
                }

            }

            // If no RAE items are left, for example when nothing was ticked, the user goes back to
            // the search and updateItems is not called on this path.
            if(staffMember.getRaeItems() == null || staffMember.getRaeItems().isEmpty())
            {
                request.setAttribute("staffId", staffMember.getId());
                RequestDispatcher dis = getServletContext().getRequestDispatcher("/action/searchDSpace");
                dis.forward(request, response);
            }
            else
            {
                staffMember.updateItems();
                request.setAttribute("staffMember", staffMember);
                request.setAttribute("items", staffMember.getRaeItems());

                RequestDispatcher dis = getServletContext().getRequestDispatcher("/ra2/staff_publications.jsp");
                dis.forward(request, response);
            }
        } catch (Exception e)
        {
            logger.error("SelectPublications.doPost Exception " +e);

            throw new ServletException(e);
        }

    }


    /**
     * Reads the metadata values whose type is "type" and returns the first one that matches a
     * publication type by name. For example, if the first value matches nothing and the second
     * matches, the second one's type is used. With no match, or no such values, it falls back to
     * "Journal Article".
     */
    private PublicationType getPublicationType(MetadataList ml) throws Exception {
        MetadataType type = Repository.getInstance().getMetadataTypes().findType("type");
        Metadata[] metadataTypes = ml.getMetadata(type.getId());
        PublicationType pubType = null;
        //loop through for the metadata
        for(int i = 0; i < metadataTypes.length;i++)
        {
           Metadata metadataType = metadataTypes[i];
           pubType = Repository.getInstance().getPublicationTypes().findByName(metadataType.getValue());
           if(pubType!= null)
           break;
        }

        //set the type to journal article
        if(pubType==null)
            pubType = Repository.getInstance().getPublicationTypes().findByName("Journal Article");
        return pubType;
    }


}
