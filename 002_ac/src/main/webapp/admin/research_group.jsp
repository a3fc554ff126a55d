<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><c:choose><c:when test="${empty research}">New research group</c:when><c:otherwise>Research group <c:out value="${research.name}"/></c:otherwise></c:choose></h1>
<form method="post" action="${ctx}/action/editResearch">
<input type="hidden" name="researchId" value="${research.id}">
<p>Name <input type="text" name="name" value="<c:out value="${empty research ? param.name : research.name}"/>"></p>
<p>Unit of assessment <select name="uoaId">
<c:forEach var="unit" items="${uoas}"><option value="${unit.id}"<c:if test="${unit.id == research.uoaId}"> selected</c:if>><c:out value="${unit.description}"/></option>
</c:forEach></select></p>
<p><input type="submit" value="Save"></p>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
