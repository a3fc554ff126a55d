<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><c:choose><c:when test="${empty uoa}">New unit of assessment</c:when><c:otherwise>Unit of assessment <c:out value="${uoa.description}"/></c:otherwise></c:choose></h1>
<form method="post" action="${ctx}/action/editUoa">
<input type="hidden" name="uoaId" value="${uoa.id}">
<p>Name <input type="text" name="description" value="<c:out value="${empty uoa ? param.description : uoa.description}"/>"></p>
<p>Departments<br><select name="deptIds" multiple size="8">
<c:forEach var="dept" items="${departments}"><option value="${dept.id}"<c:forEach var="id" items="${uoa.departmentIds}"><c:if test="${id == dept.id}"> selected</c:if></c:forEach>><c:out value="${dept.name}"/></option>
</c:forEach></select></p>
<p><input type="submit" value="Save"></p>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
