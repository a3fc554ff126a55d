<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Esteem of <c:out value="${staffMember.name}"/></h1>
<c:if test="${not empty raeEsteems}">
<form method="post" action="${ctx}/action/editEsteem">
<input type="hidden" name="staffId" value="${staffMember.id}">
<input type="hidden" name="esteemId" value="<c:forEach var="esteem" items="${raeEsteems}" varStatus="row">${esteem.id}<c:if test="${not row.last}">,</c:if></c:forEach>">
<table border="1">
<c:forEach var="esteem" items="${raeEsteems}">
<tr><td><textarea name="text_${esteem.id}" rows="3" cols="60"><c:out value="${esteem.text}"/></textarea></td>
<td><a href="${ctx}/action/removeEsteem?staffId=${staffMember.id}&esteemId=${esteem.id}">Take out of the RAE</a></td></tr>
</c:forEach>
</table>
<p><input type="submit" value="Save"></p>
</form>
</c:if>
<form method="post" action="${ctx}/action/addEsteem">
<input type="hidden" name="staffId" value="${staffMember.id}">
<p>New esteem<br><textarea name="value" rows="3" cols="60"></textarea> <input type="submit" value="Add"></p>
</form>
<c:if test="${not empty nonRaeEsteems}">
<h2>Not in the RAE</h2>
<table border="1">
<c:forEach var="esteem" items="${nonRaeEsteems}">
<tr><td><c:out value="${esteem.text}"/></td>
<td><a href="${ctx}/action/removeEsteem?staffId=${staffMember.id}&esteemId=${esteem.id}">Put back in the RAE</a></td></tr>
</c:forEach>
</table>
</c:if>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
