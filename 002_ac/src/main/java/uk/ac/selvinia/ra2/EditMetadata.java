/*
 * Saves edits to an item's metadata and to the staff member's statement for that item. doPost
 * checks the required parameters and resolves the item, the staff member and the publication type,
 * storing the type on the item if it changed. It then collects errors from the statement word
 * limit, validateMandatory and validateValues. Only with no errors does it save the statement and
 * call updateModel to update, delete or insert Metadata rows; otherwise the errors go back to the
 * edit view. Form fields are named metadata_<typeId>_<parentId>_<metadataId>, with the last part
 * empty for new values, and every helper builds names this way.
 */
package uk.ac.selvinia.ra2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Item;
import uk.ac.welrolor.Metadata;
import uk.ac.welrolor.MetadataList;
import uk.ac.welrolor.MetadataType;
import uk.ac.welrolor.PublicationType;
import uk.ac.welrolor.Repository;
import uk.ac.welrolor.StaffMember;
import uk.ac.welrolor.UnitOfAssessment;

public class EditMetadata extends HttpServlet {

    /** Logger for this class */
    private Logger logger = Logger.getLogger(EditMetadata.class);

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request,
                          HttpServletResponse response)
            throws ServletException, IOException {

        try {

            /** Check the item and staff id and the publication type are present **/
            if (request.getParameter("itemId") == null
                || request.getParameter("itemId").length() == 0
                || request.getParameter("staffId") == null
                || request.getParameter("staffId").length() == 0
                || request.getParameter("publicationType") == null
                || request.getParameter("publicationType").length() == 0) {
                // A missing parameter sends the user to the start page without an error. The
                // return stops any further work on the response after the forward.
                getServletContext().getRequestDispatcher("/index.jsp").forward(request, response);
                return;
            }

            /** Find the item  **/
            Integer itemId = new Integer(request.getParameter("itemId"));
            Item item = Repository.getInstance().getItems().find(itemId);
            if (item == null) {
                throw new ServletException("Cannot find publication matching id " + itemId);
            }

            /** Get the staff member  **/
            Integer staffId = new Integer(request.getParameter("staffId"));
            StaffMember member = Repository.getInstance().getStaff().find(staffId);
            if (member == null) {
                throw new ServletException("Cannot find staff member matching id " + staffId);
            }
            request.setAttribute("staffId", staffId);

            /** Find the publication type **/
            Integer publicationTypeId = new Integer(request.getParameter("publicationType"));
            PublicationType type = Repository.getInstance().getPublicationTypes().find(publicationTypeId);
            if (type == null) {
                throw new ServletException("Cannot find publication type matching id " + publicationTypeId);
            }

            /** Update the type of publication  **/
            if (! item.getPublicationTypeId().equals(publicationTypeId)) {
                item.setPublicationTypeId(publicationTypeId);
                Repository.getInstance().getItems().update(item);
            }

            /** Get all the metadata types   **/
            String hiddenType = request.getParameter("hiddentype");
            Map metadataTypes = type.getMetadataTypes();
            List all = null;
            // With hiddentype "all", updateModel runs over every metadata type in the repository.
            // Validation below still covers only the publication type's own types.
            if (hiddenType != null && hiddenType.equals("all")) {
                all = Repository.getInstance().getMetadataTypes().getAll();
            }
            else {
                // The map's keys are MetadataType objects and its values are Boolean mandatory
                // flags, as read in validateMandatory.
                all = new ArrayList(metadataTypes.keySet());
            }

            /** Get the item's metadata list  **/
            MetadataList metadataList = item.getMetadataList();
            List errors = new ArrayList();

            /** Check number of words in statement **/
            String statement = request.getParameter("statement");
            // Words are counted by splitting on single spaces. For example, "a  b" (two spaces)
            // yields 3 parts, and an empty statement still counts as 1. A missing statement
            // parameter fails here and is wrapped by the catch.
            String[] words = statement.trim().split(" ");
            // as in AddPublication, a staff member without a UoA has no limit
            if (!member.getUoas().isEmpty()) {
                // Only the staff member's first unit of assessment sets the word limit.
                String description = ((UnitOfAssessment) member.getUoas().get(0)).getDescription();
                Integer statementSize = Repository.getInstance().getUoas().getStatementSize(description);
                if (words.length > statementSize.intValue()) {
                    errors.add("Statement must be a maximum of " + statementSize + " words for UOA " + description);
                }
            }

            /** Get any mandatory errors **/
            List mandatoryErrors = validateMandatory(metadataTypes, metadataList, request);
            if (mandatoryErrors != null && ! mandatoryErrors.isEmpty()) {
                errors.addAll(mandatoryErrors);
            }

            /** Get any value errors  **/
            List valueErrors = validateValues(metadataTypes, metadataList, request);
            if (valueErrors != null && ! valueErrors.isEmpty()) {
                errors.addAll(valueErrors);
            }

            /** Update record based on errors  **/
            if (errors.isEmpty()) {
                // The statement is saved before the metadata, and both happen only when every
                // check passed.
                member.getStaffItem(item).setStatement(statement);
                member.updateItems();

                updateModel(all, metadataList, request, item);
                request.setAttribute("id", item.getId());
                // The item id is passed both as a request attribute and in the query string of the
                // viewMetadata action.
                getServletContext().getRequestDispatcher("/action/viewMetadata?id=" + item.getId()).forward(request, response);
            }
            else {
                request.setAttribute("errors", errors);
                request.setAttribute("id", item.getId());
                // action=Edit sends the user back to the edit form, with the collected errors
                // shown.
                getServletContext().getRequestDispatcher("/action/viewMetadata?id=" + item.getId() + "&action=Edit").forward(request, response);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            throw new ServletException(e);
        }
    }

    /**
     * Return any mandatory errors
     * @param metadataTypes Map
     * @param metadataList MetadataList
     * @param request HttpServletRequest
     * @return List
     */
    private List validateMandatory(Map metadataTypes, MetadataList metadataList, HttpServletRequest request) throws Exception{
        // Collects the display names of mandatory types that have no value into one
        // comma-separated message, returned as a list of at most one entry.
        List errors = new ArrayList();

        int metadataErrorCount = 0;
        StringBuffer errorBuffer = new StringBuffer();

        Iterator it = metadataTypes.keySet().iterator();
        while (it.hasNext()) {
            MetadataType type = (MetadataType) it.next();
            Metadata[] metadata = metadataList.getMetadata(type.getId());

            boolean isMandatory = ((Boolean) metadataTypes.get(type)).booleanValue();
            if (isMandatory) {
                // noValue starts true, so a mandatory type with no stored metadata and no
                // submitted field counts as missing.
                boolean noValue = true;
                if (metadata == null || metadata.length == 0) {
                    // New-value fields end with an empty metadata id. For example, type 12 with
                    // parent 4 gives "metadata_12_4_", and type 12 with no parent gives
                    // "metadata_12__".
                    String[] values = request.getParameterValues("metadata_" + type.getId() + "_" + (type.getParentId() != null? type.getParentId() + "" : "") + "_");
                    if (values != null && values.length != 0) {
                        noValue = true;
                        for (int i = 0; i < values.length; i++) {
                            String value = values[i];
                            if (value.length() > 0) {
                                noValue = false;
                                break;
                            }
                        }
                    }
                }
                else {
                    // When stored metadata exists, only the fields for those stored rows are
                    // checked, and new-value fields are ignored.
                    noValue = true;
                    for (int i = 0; i < metadata.length; i++) {
                        Metadata meta = metadata[i];
                        String value = request.getParameter("metadata_" + type.getId() + "_" + (type.getParentId() != null? type.getParentId() + "" : "")  + "_" + meta.getId());
                        if (value != null && value.length() > 0) {
                            noValue = false;
                            break;
                        }
                    }
                }

                if (noValue) {
                    metadataErrorCount++;
                    errorBuffer.append(type.getDisplayName()).append(", ");
                }
            }
        }

        logger.debug("Metadata error count = " + metadataErrorCount);
        // Replaces the last comma and what follows it. For example, "Title, Year, " becomes
        // "Title, Year are mandatory", and "Title, " becomes "Title is mandatory".
        if (metadataErrorCount == 1) {
            errorBuffer.replace(errorBuffer.lastIndexOf(","), errorBuffer.length(), " is mandatory");
        }
        else if (metadataErrorCount > 1) {
            errorBuffer.replace(errorBuffer.lastIndexOf(","), errorBuffer.length(), " are mandatory");
        }

        if (metadataErrorCount > 0) {
            // The StringBuffer itself is added to the list, not a String copy.
            errors.add(errorBuffer);
        }
        return errors;
    }

    /**
     * Return any metadata value errors
     * @param metadataTypes Map
     * @param metadataList MetadataList
     * @param request HttpServletRequest
     * @return List
     */
    private  List validateValues(Map metadataTypes, MetadataList metadataList, HttpServletRequest request) throws Exception{
        // Validates each submitted value against its type, giving one error message per invalid
        // value, so a type can appear more than once.
        List errors = new ArrayList();

        Iterator it = metadataTypes.keySet().iterator();
        while (it.hasNext()) {
            MetadataType type = (MetadataType) it.next();
            Metadata[] metadata = metadataList.getMetadata(type.getId());

            // Mirrors validateMandatory: fields for stored rows when the item has metadata of this
            // type, otherwise the new-value fields.
            if (metadata != null && metadata.length != 0) {
                for (int i = 0; i < metadata.length; i++) {
                    Metadata meta = metadata[i];
                    String value = request.getParameter("metadata_" + type.getId() + "_" + (type.getParentId() != null? type.getParentId() + "" : "")+ "_" + meta.getId());
                    String error = validateValue(type, value);
                    if (error != null) {
                        errors.add(error);
                    }
                }
            }
            else {
                String[] values = request.getParameterValues("metadata_" + type.getId() + "_"+ (type.getParentId() != null ? type.getParentId() + "" : "") + "_");
                if (values != null) {
                    for (int i = 0; i < values.length; i++) {
                        String value = values[i];
                        if (value != null && value.length() > 0) {
                            String error = validateValue(type, value);
                            if (error != null) {
                                errors.add(error);
                            }
                        }
                    }
                }
            }
        }
        return errors;
    }

    /**
     * Return value error
     * @param type MetadataType
     * @param value String
     * @return String
     */
    private  String validateValue(MetadataType type, String value) {
        // Returns null both for an empty or missing value and for a valid one, so only non-empty
        // invalid input produces a message.
        String error = null;

        if (value != null && value.length() > 0) {
            if (! type.validate(value)) {
                error = type.getDisplayName() + " is invalid";
            }
        }

        return error;
    }

    /**
     * Update model
     * @param metadataTypes List
     * @param metadataList MetadataList
     * @param request HttpServletRequest
     * @param item Item
     */
    private  void updateModel(List metadataTypes, MetadataList metadataList, HttpServletRequest request, Item item) throws Exception {
        // Applies the form to the stored metadata for each type in the list passed in, which may
        // be wider than the validated set.
        Iterator it = metadataTypes.iterator();
        while (it.hasNext()) {
            MetadataType type = (MetadataType) it.next();
            Metadata[] metadata = metadataList.getMetadata(type.getId());

            if (metadata != null && metadata.length > 0) {
                for (int i = 0; i < metadata.length; i++) {
                    Metadata meta = metadata[i];
                    String value = request.getParameter("metadata_" + type.getId() + "_" + (type.getParentId() != null ? type.getParentId() + "" : "") +"_" + meta.getId());
                    // A null value means the form had no field for this row, so the row is left
                    // unchanged.
                    if (value == null) {
                        continue;
                    }
                    // Values are trimmed before the empty test, so a field holding only spaces
                    // deletes the stored row.
                    value = value.trim();
                    if (value.length() != 0) {
                        meta.setValue(value);
                        addParentId(item, type, meta);
                        meta.update();
                    }
                    else {
                        meta.delete();
                    }
                }
            }

            // Runs even when stored rows exist. Each non-empty new-value field becomes a newly
            // inserted Metadata row for the item.
            String[] values = request.getParameterValues("metadata_" + type.getId() + "_" + (type.getParentId() != null ? type.getParentId() + "" : "") + "_");
            if (values != null && values.length > 0) {
                for (int i = 0; i < values.length; i++) {
                    String value = values[i];
                    if (value.length() > 0) {
                        Metadata meta = new Metadata(value, item.getId(), type.getId());
                        addParentId(item, type, meta);
                        meta.insert();
                    }
                }
            }
        }

    }

    /**
     * Add parent id if related
     * @param item Item
     * @param type MetadataType
     * @param meta Metadata
     * @throws Exception
     */
    private static void addParentId(Item item, MetadataType type, Metadata meta) throws Exception {

        // Links the metadata to the item's first metadata of the parent type. When the item has
        // none, the valueId is left unchanged.
        Metadata[] parentMeta = item.getMetadataList().getMetadata(type.getParentId());
        if (parentMeta != null && parentMeta.length > 0) {
            meta.setValueId(parentMeta[0].getId());
        }
    }
}
