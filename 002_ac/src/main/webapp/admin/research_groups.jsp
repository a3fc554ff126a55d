<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Research groups</h1>
<table border="1">
<tr><th>Name</th><th>Unit of assessment</th><th></th></tr>
<c:forEach var="group" items="${researchGroups}">
<tr><td><c:out value="${group.name}"/></td><td><c:out value="${group.uoa.description}"/></td>
<td><a href="${ctx}/action/viewResearch?researchId=${group.id}">Edit</a>
<a href="${ctx}/action/removeResearch?researchId=${group.id}">Remove</a></td></tr>
</c:forEach>
</table>
<p><a href="${ctx}/action/viewResearch">New research group</a></p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
