<%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ page import="uk.ac.beldelix.PublicationBean" %>
<h1>Publications of <c:out value="${staff.name}"/></h1>
<p>Tick at most four publications for the RAE.</p>
<form method="post" action="${ctx}/action/selectPublications">
<input type="hidden" name="staffId" value="${staff.id}">
<table border="1">
<tr><th>RAE</th><th>Title</th><th>Year</th><th>From the repository</th></tr>
<c:forEach var="bean" items="${sessionScope.publications}">
<% PublicationBean bean = (PublicationBean) pageContext.getAttribute("bean"); %>
<c:set var="title"><%= bean.getMetadataList().getValueAsString("title") %></c:set>
<c:set var="year"><%= bean.getMetadataList().getValueAsString("date.yearPublished") %></c:set>
<tr>
<td><input type="checkbox" name="<%= bean.getMetadataList().getIdAsString() %>" value="on"<c:if test="${bean.rae}"> checked</c:if>></td>
<td><c:out value="${title}"/></td>
<td><c:out value="${year}"/></td>
<td><c:if test="${bean.dspace}">yes</c:if></td>
</tr>
</c:forEach>
</table>
<p><input type="submit" value="Select"></p>
</form>
<p><a href="${ctx}/action/setupPublication?staffId=${staff.id}">Add a new publication</a> |
<a href="${ctx}/action/setupFindPublication">Find an existing publication</a></p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
