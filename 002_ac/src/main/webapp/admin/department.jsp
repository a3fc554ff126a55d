<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><c:choose><c:when test="${empty department}">New department</c:when><c:otherwise>Department <c:out value="${department.name}"/></c:otherwise></c:choose></h1>
<form method="post" action="${ctx}/action/editDepartment">
<input type="hidden" name="deptId" value="${department.id}">
<p>Name <input type="text" name="name" value="<c:out value="${empty department ? param.name : department.name}"/>"></p>
<p>Description <input type="text" name="description" value="<c:out value="${empty department ? param.description : department.description}"/>"></p>
<p>Part of <select name="higherDeptId"><option value="0">(none)</option>
<c:forEach var="dept" items="${departments}"><c:if test="${dept.id != department.id}"><option value="${dept.id}"<c:if test="${dept.id == department.higherDeptId}"> selected</c:if>><c:out value="${dept.name}"/></option></c:if>
</c:forEach></select></p>
<p><input type="submit" value="Save"></p>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
