<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Units of assessment</h1>
<table border="1">
<c:forEach var="unit" items="${uoas}">
<tr><td><c:out value="${unit.description}"/></td>
<td><a href="${ctx}/action/viewUoa?uoaId=${unit.id}">Edit</a>
<c:if test="${unit.deletable}"><a href="${ctx}/action/removeUoa?uoaId=${unit.id}">Remove</a></c:if></td></tr>
</c:forEach>
</table>
<p><a href="${ctx}/action/viewUoa">New unit of assessment</a></p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
