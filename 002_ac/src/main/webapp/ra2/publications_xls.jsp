<%@ page contentType="application/vnd.ms-excel; charset=UTF-8" %>
<%@ page import="java.util.*,uk.ac.welrolor.*" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><body>
<table border="1">
<tr><th>Staff member</th><th>Staff No</th><th>No.</th><th>RAE</th>
<c:forEach var="type" items="${metadataTypes}"><th><c:out value="${type.displayName}"/></th></c:forEach></tr>
<c:forEach var="member" items="${staffMembers}">
<c:forEach var="staffItem" items="${member.staffItems}">
<tr><td><c:out value="${member.name}"/></td><td>${member.staffNo}</td><td>${staffItem.number}</td><td><c:if test="${staffItem.rae}">yes</c:if></td>
<%
    StaffItem staffItem = (StaffItem) pageContext.getAttribute("staffItem");
    List types = (List) request.getAttribute("metadataTypes");
    for (Iterator it = types.iterator(); it.hasNext();) {
        MetadataType type = (MetadataType) it.next();
%><td><c:out value="<%= staffItem.getItem().getMetadataList().getValueAsString(type.getId()) %>"/></td><%
    }
%>
</tr>
</c:forEach>
</c:forEach>
</table>
</body></html>
