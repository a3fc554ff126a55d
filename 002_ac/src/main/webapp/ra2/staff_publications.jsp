<%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ page import="uk.ac.welrolor.StaffItem" %>
<h1>RAE publications of <c:out value="${staffMember.name}"/></h1>
<c:set var="s" value="staffId=${staffMember.id}"/>
<table border="1">
<tr><th>No.</th><th>Title</th><th>Statement</th><th></th></tr>
<c:forEach var="staffItem" items="${items}" varStatus="row">
<% StaffItem staffItem = (StaffItem) pageContext.getAttribute("staffItem"); %>
<c:set var="title"><%= staffItem.getItem().getMetadataList().getValueAsString("title") %></c:set>
<c:set var="i" value="${s}&itemId=${staffItem.itemId}"/>
<tr>
<td>${staffItem.number}</td>
<td><c:out value="${title}"/></td>
<td><c:out value="${staffItem.statement}"/></td>
<td>
<c:if test="${not row.first}"><a href="${ctx}/action/moveStaffItem?${i}&action=up">Up</a></c:if>
<c:if test="${not row.last}"><a href="${ctx}/action/moveStaffItem?${i}&action=down">Down</a></c:if>
<a href="${ctx}/action/removeStaffItem?${i}">Remove</a>
<a href="${ctx}/action/viewMetadata?${i}">Details</a>
<a href="${ctx}/action/setupFiles?${i}">Files</a>
<a href="${ctx}/action/downloadFile?${i}">Download</a>
<a href="${ctx}/action/validateMetadata?${i}">Validate</a>
<a href="${ctx}/action/addItemToDSpace?${i}">Deposit</a>
</td>
</tr>
</c:forEach>
</table>
<p><a href="${ctx}/action/searchDSpace?${s}">All publications of this staff member</a></p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
