<%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ page import="java.util.*,uk.ac.welrolor.*" %>
<h1>Edit publication details</h1>
<form method="post" action="${ctx}/action/editMetadata">
<input type="hidden" name="itemId" value="${item.id}">
<input type="hidden" name="staffId" value="${staff.id}">
<input type="hidden" name="hiddentype" value="">
<p>Type <select name="publicationType">
<c:forEach var="type" items="${publicationTypes}">
<option value="${type.id}"<c:if test="${type.id == item.publicationTypeId}"> selected</c:if>><c:out value="${type.name}"/></option>
</c:forEach>
</select></p>
<table border="1">
<%
    // Each metadata type of the item's publication type (* = mandatory), then the types of any other
    // values the item holds. A field per value, metadata_<type>_<parent>_<metadata id>, and one empty
    // field metadata_<type>_<parent>_ for a new value. A type's parent is set once the unqualified
    // types have listed their children (as getPublicationTypes does); EditMetadata reads the names so.
    for (Iterator it = Repository.getInstance().getMetadataTypes().getAll().iterator(); it.hasNext();) {
        MetadataType type = (MetadataType) it.next();
        if (type.getQualifier() == null || type.getQualifier().length() == 0) {
            type.getChildren();
        }
    }
    Item item = (Item) request.getAttribute("item");
    Map types = item.getPublicationType().getMetadataTypes();
    List shown = new ArrayList(types.keySet());
    Set ids = new HashSet();
    for (Iterator it = shown.iterator(); it.hasNext();) {
        ids.add(((MetadataType) it.next()).getId());
    }
    for (Iterator it = item.getMetadataList().iterator(); it.hasNext();) {
        MetadataType type = ((Metadata) it.next()).getType();
        if (ids.add(type.getId())) {
            shown.add(type);
        }
    }
    Collections.sort(shown, new Comparator() {
        public int compare(Object a, Object b) {
            return ((MetadataType) a).getId().compareTo(((MetadataType) b).getId());
        }
    });
    for (Iterator it = shown.iterator(); it.hasNext();) {
        MetadataType type = (MetadataType) it.next();
        String name = "metadata_" + type.getId() + "_" + (type.getParentId() != null ? type.getParentId() + "" : "") + "_";
        Metadata[] values = item.getMetadataList().getMetadata(type.getId());
%>
<tr><td><c:out value="<%= type.getDisplayName() %>"/><%= Boolean.TRUE.equals(types.get(type)) ? " *" : "" %></td><td>
<%      for (int i = 0; values != null && i < values.length; i++) { %>
<input type="text" size="60" name="<%= name + values[i].getId() %>" value="<c:out value="<%= values[i].getValue() %>"/>"><br>
<%      } %>
<input type="text" size="60" name="<%= name %>" value=""></td></tr>
<%  } %>
</table>
<p>Statement<br><textarea name="statement" rows="6" cols="60"><c:out value="${staffItem.statement}"/></textarea></p>
<p><input type="submit" value="Save"></p>
</form>
<p><a href="${ctx}/action/viewMetadata?staffId=${staff.id}&itemId=${item.id}">Cancel</a></p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
